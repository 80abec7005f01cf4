package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_yancheng.R;

import java.util.List;

/**
 * Search results: a 1-based number, the index name and its parent path.
 */
public class SerachCategoryAdapter extends EnhancedAdapter<DataObject> {

	public SerachCategoryAdapter(Context context) {
		super(context);
	}

	public void initData(List<DataObject> list) {
		this.dataList = list;
	}

	@Override
	protected void bindView(View view, Context context, int position) {

		ViewHolder holder = (ViewHolder) view.getTag();
		DataObject item = getItem(position);
		
		// Position 0 shows "1".
		int num = position+1;
		holder.number.setText(""+num);
		

		// name holds the index name followed by its parent path, comma separated; a name from
		// the server's search has no path and is shown as it is.
		String name = item.getChild_name();
		holder.indexName.setText("");
		holder.fatherName.setText("");
		if (name != null && !name.contains(",")) {
			holder.indexName.setText(name);
			holder.fatherName.setText("");
		}
		if (name != null && !"".equals(name) && name.contains(",")) {
			String[] names = name.split(",");

			// split never yields a null element, but an empty first part, as in ",b", leaves the
			// index name empty.
			if (names[0] != null && !"".equals(names[0])) {
				holder.indexName.setText(names[0]);
			}

			// Needs exactly four parts, and split drops trailing empty strings, so "a,b,c," has
			// only three. "a,b,c,d" shows "d>>c>>b", with the path in reverse.
			if (names.length == 4 && !"".equals(names[1]) && !"".equals(names[2]) && !"".equals(names[3])) {
				holder.fatherName.setText(names[3] + ">>" + names[2] + ">>" + names[1]);
			}
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.search_category_item, null);
		ViewHolder holder = new ViewHolder();
		holder.number = (TextView) view.findViewById(R.id.number);
		holder.indexName = (TextView) view.findViewById(R.id.search_index_name);
		holder.fatherName = (TextView) view.findViewById(R.id.search_father_name);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		view.setTag(holder);

		return view;
	}

	private static class ViewHolder {
		public TextView number;
		public TextView indexName;
		public TextView fatherName;
		public TextView tv_time;
	}

}
