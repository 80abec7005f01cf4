/*
 * Lists CountInfo rows with an icon chosen from the row's name and the name as the title. newView
 * inflates item_count, shows or hides the icon according to showIcon at that moment, and stores a
 * ViewHolder holding six views. bindView reads that holder back and fills only the icon, the title
 * and the time. getCurrentCount reports the size of dataList.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.CountInfo;
import cn.quarelor.data_yancheng.R;

import java.util.Collection;
import java.util.List;

public class CountAdapter extends EnhancedAdapter<CountInfo> {

	private boolean showIcon = true;

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public CountAdapter(Context context) {
		super(context);
	}
	//初始化数据集
	public void initData(List<CountInfo> list) {
		// The caller's list is adopted by reference, so a later addAll clears and refills that
		// same object, and the caller sees those changes.
		this.dataList = list;
	}
	/**
	 * Replaces the rows rather than appending. If items is dataList itself, clear empties
	 * it first and the list ends up empty. This method does not call notifyDataSetChanged.
	 */
	public void addAll(Collection<CountInfo> items){
		dataList.clear();
		dataList.addAll(items);
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		CountInfo item = getItem(position);
		// An empty or null name skips the icon step, leaving the view's current image, and the
		// title is still set from that name.
		if (!TextUtils.isEmpty(item.getName())) {
			// Four known names each get their own icon. Any other non-empty name falls back to
			// count_tjyb, the same icon as the first name.
			if (item.getName().equals("统计月报")) {
				holder.iconImage.setImageResource(R.drawable.count_tjyb);
			}else if (item.getName().equals("统计分析")) {
				holder.iconImage.setImageResource(R.drawable.count_tjfx);
			}else if (item.getName().equals("统计公报")) {
				holder.iconImage.setImageResource(R.drawable.count_tjgg);
			}else if (item.getName().equals("统计手册")) {
				holder.iconImage.setImageResource(R.drawable.count_tjsc);
			}else {
				holder.iconImage.setImageResource(R.drawable.count_tjyb);
			}
			
		}
		holder.titleView.setText(item.getName());
		// The time view is always blanked; nothing from the item fills it.
		holder.tv_time.setText("");
	}

	public int getCurrentCount() {
		return dataList.size();
	}
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_count, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.img);
		// showIcon is read only when a row is inflated, so toggling it later changes only rows
		// created afterwards.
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
