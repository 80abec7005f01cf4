/*
 * Shows CategoryItem rows in an edit list where each row's icon is a checkbox image reflecting the
 * item's checked flag. Callers set checked on items, then use checkedCount to tally them and
 * deleteCheck to drop them from dataList and refresh.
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

public class FavRecordEditAdapter extends EnhancedAdapter<CategoryItem> {

	public FavRecordEditAdapter(Context context) {
		super(context);
	}

	public void initData(List<CategoryItem> list) {	
		this.dataList = list;
	}

	public void deleteCheck() {
		// The loop walks from the end so that removing index i does not shift items still to be
		// visited. With 1 and 2 of four checked, it removes 2, then 1, leaving the old 0 and 3.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			CategoryItem item = dataList.get(i);
			if (item.checked) {
				dataList.remove(i);
			}
		}
		// There is one refresh after all removals, and it happens even when nothing was checked.
		notifyDataSetChanged();
	}
	
	public int checkedCount() {
		int count = 0;
		for (CategoryItem item : dataList) {
			if (item.checked) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// Rows alternate bg_center_item on even positions and center_item on odd ones.
		if (position%2 == 0) {
			view.setBackgroundResource(R.drawable.bg_center_item);
		} else {
			view.setBackgroundResource(R.drawable.center_item);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		CategoryItem item = getItem(position);

		if(item.checked){
			holder.iconImage.setImageResource(R.drawable.bg_checkbox_checked);
		}else{
			holder.iconImage.setImageResource(R.drawable.bg_checkbox_normal);
		}
		
		holder.titleView.setText(item.name);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.category_item, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);

		return view;
	}

	private static class ViewHolder {
		public ImageView iconImage;
		public TextView titleView;
	}
}
