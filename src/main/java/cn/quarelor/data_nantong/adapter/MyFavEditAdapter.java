/*
 * An edit-mode list of favourites that reuses the item_fav layout, with a checkbox image per row
 * and the number hidden. deleteCheck removes checked rows both from the ActiveAndroid table, found
 * by fav_id, and from dataList, then refreshes once. checkedCount tallies the checked flags.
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

import com.activeandroid.query.Select;

import java.util.List;

public class MyFavEditAdapter extends EnhancedAdapter<MyFavObj> {

	public MyFavEditAdapter(Context context) {
		super(context);
	}

	public void initData(List<MyFavObj> list) {	
		this.dataList = list;
	}

	public void deleteCheck() {
		// The loop iterates backwards so that each removal leaves the indices still to visit
		// unchanged.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			
			MyFavObj item = dataList.get(i);
			if (item.checked) {
				String itemId = item.getColumn_id();
				// The query runs for every checked item before the empty-id test. Only the first
				// matching record is deleted, so any further records with the same fav_id remain.
				List<MyFavObj> listfav = new Select().from(MyFavObj.class).where("fav_id = ? ", itemId).execute();
				if (!"".equals(itemId) && listfav != null && !listfav.isEmpty()) {
					listfav.get(0).delete();
				} 
				// The row leaves the list whether or not a stored record was found.
				dataList.remove(i);
			}
		}
		notifyDataSetChanged();
	}
	
	public int checkedCount() {
		int count = 0;
		for (MyFavObj item : dataList) {
			if (item.checked) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MyFavObj item = getItem(position);

		if(item.checked){
			holder.iconImage.setImageResource(R.drawable.bg_checkbox_checked);
		}else{
			holder.iconImage.setImageResource(R.drawable.bg_checkbox_normal);
		}
		
		// The number view is hidden in edit mode, and no time view is looked up or bound.
		holder.tv_num.setVisibility(View.GONE);
		
		String zb_name = item.getColumn_zb();
		int type = item.getColumn_type();
		String fav_type = "";
		// The labels follow the same rule as the plain favourites list: 0, 1, and anything else.
		if (type==0) {
			fav_type = "年度数据";
		}else if (type==1){
			fav_type = "进度数据";
		}else {
			fav_type = "我的数据";
		}
		holder.tv_type.setText("["+fav_type+"]");
		holder.titleView .setText(zb_name);
		
		holder.tv_content.setText(item.getColumn_areaname()+">>"+item.getColumn_classname()
				+">>"+item.getColumn_projectname());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_fav, null);
		ViewHolder holder = new ViewHolder();
		holder.iconImage = (ImageView) view.findViewById(R.id.img);
		
		holder.tv_num = (TextView) view.findViewById(R.id.num);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.tv_type = (TextView) view.findViewById(R.id.type);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		view.setTag(holder);

		return view;
	}

	private static class ViewHolder {
		ImageView iconImage;
		TextView tv_num;
		TextView titleView;
		TextView tv_type;
		TextView tv_content;
	}
}
