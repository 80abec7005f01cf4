/*
 * Lists saved favourites as numbered rows showing a bracketed type label, the index name, an
 * area>>class>>project path and a time. newView inflates item_fav, applies showIcon once, and
 * caches the icon and five text views in a ViewHolder. bindView fills all of them from the
 * MyFavObj at that position.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.MyFavObj;
import cn.quarelor.data_yancheng.R;

import java.util.Collection;
import java.util.List;

public class MyFavAdapter extends EnhancedAdapter<MyFavObj> {

	private boolean showIcon = true;



	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public MyFavAdapter(Context context) {
		super(context);
	}
	//初始化数据集
	public void initData(List<MyFavObj> list) {
		// The list is adopted by reference, and addAll later clears and refills that same object.
		this.dataList = list;
	}
	/**
	 * Replaces the rows rather than appending. If items is dataList itself, the list ends
	 * up empty. Does not notify.
	 */
	public void addAll(Collection<MyFavObj> items){
		dataList.clear();
		dataList.addAll(items);
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MyFavObj item = getItem(position);
		// Numbers are 1-based: position 0 shows "1" and position 9 shows "10".
		int number = position+1;
		
		holder.tv_num.setText(number+"");
		holder.iconImage.setImageDrawable(item.getDrawable());
		
		String zb_name = item.getColumn_zb();
		int type = item.getColumn_type();
		String fav_type = "";
		// Types 0 and 1 have their own labels, and every other value, negatives included, gets the
		// third label; type 2, for example, shows the third label in brackets.
		if (type==0) {
			fav_type = "年度数据";
		}else if (type==1){
			fav_type = "进度数据";
		}else {
			fav_type = "我的数据";
		}
		holder.tv_type.setText("["+fav_type+"]");
		holder.titleView .setText(zb_name);
		
		// Concatenation turns a null part into the text "null"; area "A" with a null class and
		// project "P" shows "A>>null>>P".
		holder.tv_content.setText(item.getColumn_areaname()+">>"+item.getColumn_classname()
				+">>"+item.getColumn_projectname());
		holder.tv_time.setText(item.getColumn_time());
	}

	public int getCurrentCount() {
		return dataList.size();
	}
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_fav, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.img);
		// This is read once per inflated row, so a later change to showIcon affects only new rows.
		if (showIcon) {
			holder.iconImage.setVisibility(View.VISIBLE);
		} else {
			holder.iconImage.setVisibility(View.GONE);
		}
		holder.tv_num = (TextView) view.findViewById(R.id.num);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.tv_type = (TextView) view.findViewById(R.id.type);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		view.setTag(holder);
		return view;
	}
	class ViewHolder {
		ImageView iconImage;
		TextView tv_num;
		TextView titleView;
		TextView tv_type;
		TextView tv_content;
		TextView tv_time;
	}
}
