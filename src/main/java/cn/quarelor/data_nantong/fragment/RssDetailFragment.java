/*
 * Shows one of three fixed, in-memory lists, chosen by the "title" argument. onCreate builds three
 * lists keyed by section title and hands only the one matching the title to a CategoryAdapter with
 * icons turned off. onCreateView inflates the list layout, and onActivityCreated then attaches the
 * adapter. The same title is also shown in the action bar.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quarelor.data_nantong.adapter.CategoryAdapter;
import cn.quarelor.data_nantong.model.CategoryItem;
import cn.quarelor.data_yancheng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @title 相关内容详情
 */
public class RssDetailFragment extends ListFragment implements
		ActionBarConfigurer.ActionBarConfigurerFactory {
	/**
	 * Read from the arguments in onCreate and returned as the action bar title.
	 */
	private String title;
	/**
	 * Maps a section title to its items: three sample names, one project name, and three industry
	 * names.
	 */
	private Map<String, List<CategoryItem>> datas = new HashMap<String, List<CategoryItem>>();
	private CategoryAdapter adapter;

	@Override
	public ActionBarConfigurer getActionBarConfigurer() {
		return new ActionBarConfigurer() {

			@Override
			public int getLeftDrawableId() {
				return R.drawable.btn_top;
			}

			@Override
			public String getLeftText() {
				return getString(R.string.back);
			}

			@Override
			public int getRightDrawableId() {
				return 0;
			}

			@Override
			public String getRightText() {
				return null;
			}

			@Override
			public String getTitle() {
				return title;
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取标题
		Bundle bundle = getArguments();
		// Needs arguments that carry a "title" entry; if there are no arguments, bundle is null
		// and this call throws.
		title = bundle.getString("title");
		// 初始化适配器
		adapter = new CategoryAdapter(getActivity());
		// Rows are plain names, without the category icon.
		adapter.setShowIcon(false);
		// 生成数据
		List<CategoryItem> items = new ArrayList<CategoryItem>();
		CategoryItem item1 = new CategoryItem();
		item1.name = "示例企业甲";
		CategoryItem item2 = new CategoryItem();
		item2.name = "南通六建";
		CategoryItem item3 = new CategoryItem();
		item3.name = "南通中远船务工程有限公司";
		items.add(item1);
		items.add(item2);
		items.add(item3);
		datas.put("我关心的企业", items);

		List<CategoryItem> items1 = new ArrayList<CategoryItem>();
		CategoryItem item4 = new CategoryItem();
		item4.name = "数据盐城";
		items1.add(item4);

		List<CategoryItem> items2 = new ArrayList<CategoryItem>();
		CategoryItem item5 = new CategoryItem();
		item5.name = "计算机";
		items2.add(item5);
		CategoryItem item6 = new CategoryItem();
		item6.name = "建筑业";
		items2.add(item6);
		CategoryItem item7 = new CategoryItem();
		item7.name = "轻工业";
		items2.add(item7);

		datas.put("我关心的企业", items);
		datas.put("我关心的项目", items1);
		datas.put("我关心的行业", items2);

		// Only the list whose key equals the title reaches the adapter; a title matching none of
		// the three keys passes null.
		adapter.initData(datas.get(title));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here rather than in onCreate because the list view exists only after onCreateView
		// has returned the inflated layout.
		getListView().setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_listview, container, false);
		return view;
	}

}
