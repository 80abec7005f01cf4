/*
 * ActiveAndroid model over the same t_column table as ColumnDataObj, with identical mapped
 * columns, plus a list of ColumnDataObj entries grouped under it. The getters and setters only
 * copy values. Because the list has no @Column annotation, the model neither saves nor loads it.
 */
package cn.quarelor.data_nantong.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "t_column")
public class ColumnGroupObj extends Model {

	@Column(name = "column_id")
	private int column_id;
	@Column(name = "column_name")
	private String column_name;
	@Column(name = "column_icon")
	private String column_icon;
	@Column(name = "column_badge")
	private int column_badge;
	@Column(name = "column_type")
	private int column_type;
	@Column(name = "category_id")
	private int category_id;

	/**
	 * Held in memory only; it stays null until setColumn_list is called and is not restored when
	 * the row is reloaded.
	 */
	private List<ColumnDataObj> column_list;

	public int getColumn_badge() {
		return column_badge;
	}

	public void setColumn_badge(int column_badge) {
		this.column_badge = column_badge;
	}

	public List<ColumnDataObj> getColumn_list() {
		return column_list;
	}

	public void setColumn_list(List<ColumnDataObj> column_list) {
		this.column_list = column_list;
	}

	public int getColumn_id() {
		return column_id;
	}

	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getColumn_icon() {
		return column_icon;
	}

	public void setColumn_icon(String column_icon) {
		this.column_icon = column_icon;
	}

	public int getColumn_type() {
		return column_type;
	}

	public void setColumn_type(int column_type) {
		this.column_type = column_type;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	
	

}
