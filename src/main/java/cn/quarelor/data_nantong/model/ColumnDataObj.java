/*
 * ActiveAndroid model mapped to the t_column table, one row per column entry with its id, name,
 * icon string, badge value, type and category id. Each private field is bound to the column named
 * in its @Column annotation, and the getters and setters only copy values in and out. Saving and
 * loading come from the inherited Model methods.
 */
package cn.quarelor.data_nantong.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ColumnGroupObj is bound to this same t_column table with the same six column names.
 */
@Table(name = "t_column")
public class ColumnDataObj extends Model{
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
	public int getColumn_badge() {
		return column_badge;
	}
	public void setColumn_badge(int column_badge) {
		this.column_badge = column_badge;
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
