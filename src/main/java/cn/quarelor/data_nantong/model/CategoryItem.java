/*
 * Plain holder for one grid item: an icon and a string id for normal display, and a name with a
 * checked flag for editing.
 */
package cn.quarelor.data_nantong.model;

import android.graphics.drawable.Drawable;

/**
 * Item实体类
 */
public class CategoryItem {
	
	//存储普通Item按钮的内容
	public Drawable drawable;// 存储Drawable
	public int nameID;// 存储String的id
	
	//存储编辑Item按钮的内容
	public String name;
	public boolean checked;
	

}
