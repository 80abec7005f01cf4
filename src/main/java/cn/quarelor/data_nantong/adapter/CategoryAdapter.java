/*
 * Shows CategoryItem rows, each with its drawable and name, on alternating backgrounds. newView
 * inflates the row and stores a ViewHolder as its tag, and bindView casts that tag back, so
 * bindView works only on views built by newView. showIcon is read only in newView, so changing it
 * affects only rows inflated afterwards.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.CategoryItem;
import cn.quarelor.data_yancheng.R;

import java.util.List;

public class CategoryAdapter extends EnhancedAdapter<CategoryItem> {
	private boolean showIcon = true;



	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	public CategoryAdapter(Context context) {
		super(context);
	}

	/**
	 * The caller's list is used as given, not copied, and nothing is refreshed here.
	 */
	public void initData(List<CategoryItem> list) {	
		this.dataList = list;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// Even positions get bg_center_item and odd ones get center_item, so rows 0, 2 and 4 share
		// one background.
		if (position%2 == 0) {
			view.setBackgroundResource(R.drawable.bg_center_item);
		} else {
			view.setBackgroundResource(R.drawable.center_item);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		CategoryItem item = getItem(position);
		holder.iconImage.setImageDrawable(item.drawable);
		holder.titleView.setText(item.name);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.category_item, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.img);
		if (showIcon) {
			holder.iconImage.setVisibility(View.VISIBLE);
			
		} else {
			holder.iconImage.setVisibility(View.GONE);
		}
		holder.titleView = (TextView) view.findViewById(R.id.title);

		view.setTag(holder);

		return view;
	}

	private static class ViewHolder {
		public ImageView iconImage;
		public TextView titleView;
	
	}
}
