/*
 * Lists HelpObj rows, each an image resource id and a description, using item_help. newView stores
 * the two views in a ViewHolder tag, and bindView reads that tag back to fill them.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.HelpObj;
import cn.quarelor.data_yancheng.R;

import java.util.List;

public class HelpAdapter extends EnhancedAdapter<HelpObj> {
	
	public HelpAdapter(Context context) {
		super(context);
	}
	//初始化数据集
	public void initData(List<HelpObj> list) {
		// The list is used as given, not copied, and nothing is refreshed here.
		this.dataList = list;
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		HelpObj item = getItem(position);
		// getImageId must be a valid drawable resource id, since it goes straight to
		// setImageResource.
		holder.iconImage.setImageResource(item.getImageId());
		holder.titleView.setText(item.getDesc());
	}
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_help, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.iv_help);
		holder.titleView = (TextView) view.findViewById(R.id.tv_desc);
		view.setTag(holder);
		return view;
	}
	private static class ViewHolder {
		public ImageView iconImage;
		public TextView titleView;
	}
}
