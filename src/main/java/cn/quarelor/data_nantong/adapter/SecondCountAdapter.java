/*
 * Lists CountSecondInfo rows showing only each item's title. newView inflates item_count_second
 * and stores six looked-up views in a ViewHolder tag. bindView reads that tag back and sets just
 * the title and a cleared time. getCurrentCount returns the current size of dataList.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.CountSecondInfo;
import cn.quarelor.data_yancheng.R;

import java.util.Collection;
import java.util.List;

public class SecondCountAdapter extends EnhancedAdapter<CountSecondInfo> {

	public SecondCountAdapter(Context context) {
		super(context);
	}
	//初始化数据集
	public void initData(List<CountSecondInfo> list) {
		// The caller's list is adopted by reference, so addAll later clears and refills that same
		// object.
		this.dataList = list;
	}
	/**
	 * Replaces the rows. If items is dataList itself, the list ends up empty. Does not
	 * notify.
	 */
	public void addAll(Collection<CountSecondInfo> items){
		dataList.clear();
		dataList.addAll(items);
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		CountSecondInfo item = getItem(position);
		
		holder.titleView .setText(item.getTitle());
		// The time view is always blanked; nothing from the item fills it.
		holder.tv_time.setText("");
	}

	/**
	 * This counts the rows currently held, for example 0 right after addAll with an empty
	 * collection.
	 */
	public int getCurrentCount() {
		return dataList.size();
	}
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_count_second, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.img);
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
