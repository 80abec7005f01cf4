/*
 * ActiveAndroid model for fav_table, one row per favourite with its id, zb value, area, class and
 * project names, an int data type and a time held as text. The public FAV_* constants hold the
 * same strings as five of the @Column names, but not fav_datatype or fav_time. Java field names
 * differ from the column names, for example column_id maps to fav_id and column_type to
 * fav_datatype.
 */
package cn.quarelor.data_nantong.model;

import android.graphics.drawable.Drawable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 我的收藏
 */
@Table(name = "fav_table")
public class MyFavObj extends Model {

    public static final String FAV_ID = "fav_id";
    public static final String FAV_ZB = "fav_zb";
    public static final String FAV_ARENAME = "fav_areaname";
    public static final String FAV_CLASSNAME = "fav_classname";
    public static final String FAV_PROJECTNAME = "fav_projectname";
    
	/**
	 * The field is named column_id but is stored in the fav_id column.
	 */
	@Column(name = "fav_id")
	private String column_id;

	@Column(name = "fav_zb")
	private String column_zb;
	@Column(name = "fav_areaname")
	private String column_areaname;
	@Column(name = "fav_classname")
	private String column_classname;
	@Column(name = "fav_projectname")
	private String column_projectname;

	/**
	 * Unlike the string columns, this int is read and written through synchronized accessors.
	 */
	@Column(name = "fav_datatype")
	private int column_type;

	//收藏时间
	@Column(name = "fav_time")
	private String column_time;
	
	/**
	 * The time is stored and returned as text, exactly as set.
	 */
	public String getColumn_time() {
		return column_time;
	}

	public void setColumn_time(String column_time) {
		this.column_time = column_time;
	}

	/**
	 * 绘制Drawable
	 */
	private Drawable drawable;

	public boolean checked;
	


	public synchronized int getColumn_type() {
		return column_type;
	}

	public synchronized void setColumn_type(int column_type) {
		this.column_type = column_type;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getColumn_zb() {
		return column_zb;
	}

	public void setColumn_zb(String column_zb) {
		this.column_zb = column_zb;
	}

	public String getColumn_areaname() {
		return column_areaname;
	}

	public void setColumn_areaname(String column_areaname) {
		this.column_areaname = column_areaname;
	}

	public String getColumn_classname() {
		return column_classname;
	}

	public void setColumn_classname(String column_classname) {
		this.column_classname = column_classname;
	}

	public String getColumn_projectname() {
		return column_projectname;
	}

	public void setColumn_projectname(String column_projectname) {
		this.column_projectname = column_projectname;
	}

	
}
