/*
 * Lists favourites stored in the local ActiveAndroid table for MyFavObj and switches between a
 * browse mode and a delete mode. The action bar's right button arrives as a local broadcast that
 * flips titleId between edit (browse, MyFavAdapter, tap opens DataDetailActivity) and finish
 * (delete, MyFavEditAdapter, tap toggles a checkbox). Each load posts message 0 to loadHandler,
 * runs the query synchronously, then posts message 1, which dismisses the progress dialog and
 * calls setListView. Typing in the search box or pressing the search button filters on fav_zb; an
 * empty box reloads everything. The receiver is registered in onResume and removed in onPause, so
 * mode changes only apply while the fragment is resumed.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.adapter.MyFavAdapter;
import cn.quarelor.data_nantong.adapter.MyFavEditAdapter;
import cn.quarelor.data_nantong.fragment.listener.OnBackInterceptor;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.model.MyFavObj;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavFragment extends ListFragment implements ActionBarConfigurer.ActionBarConfigurerFactory,
		OnBackInterceptor, View.OnClickListener {

	private List<MyFavObj> items = new ArrayList<MyFavObj>();
	private MyFavEditAdapter editAdapter;
	private MyFavAdapter adapter;
	/**
	 * Serves as both the mode flag and the right button's label: R.string.edit means browse mode,
	 * R.string.finish means delete mode.
	 */
	private int titleId;
	private Button rightButton;
	private ListView lv;
	private LinearLayout deleteBg;
	private Button deleteButton;
	private EditText et_search;
	private ImageButton btn_search;
	private TextView tv_noDataView;
	private Map<String, DataObject> conversationMap;

	private AdapterView.OnItemClickListener checkItemLisitener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MyFavObj item = (MyFavObj) parent.getItemAtPosition(position);

			// In delete mode a tap flips the row's checkbox image and its checked flag, then
			// refreshes the delete button label.
			if (titleId == R.string.finish) {
				ImageView view_img = (ImageView) view.findViewById(R.id.img);
				if (item.checked) {
					view_img.setImageResource(R.drawable.bg_checkbox_normal);
				} else {
					view_img.setImageResource(R.drawable.bg_checkbox_checked);
				}
				item.checked = !item.checked;

				changeDeleteCount();
			} else {
				// In browse mode the tapped favourite's id, name and type are bundled under
				// "content", with "From" set to "MyFav", for DataDetailActivity.
				Bundle arguments = new Bundle();
				arguments.putString(Constant.Child_id, item.getColumn_id());
				arguments.putString(Constant.Child_name, item.getColumn_zb());
				arguments.putInt(Constant.Child_type, item.getColumn_type());

				Intent i = new Intent(getActivity(), DataDetailActivity.class);
				i.putExtra("content", arguments);
				i.putExtra("From", "MyFav");
				startActivity(i);
			}

		}
	};
	private BroadcastReceiver rightButtonReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Entering delete mode swaps in the edit adapter and shows the delete bar.
			if (titleId == R.string.edit) {
				titleId = R.string.finish;
				getListView().setAdapter(editAdapter);
				deleteBg.setVisibility(View.VISIBLE);
				changeDeleteCount();
			} else {
				// Leaving delete mode happens only if the edit adapter still has rows; with none
				// left, titleId stays finish and only the empty view is shown.
				if (editAdapter.getCount() != 0) {
					titleId = R.string.edit;
					getListView().setAdapter(adapter);
					deleteBg.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					tv_noDataView.setVisibility(View.GONE);
				} else {
					deleteBg.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
					tv_noDataView.setVisibility(View.VISIBLE);
				}
			}
			// The right button's text always shows the label of the mode just entered or kept.
			rightButton.setText(titleId);
		}
	};

	private String searchStr = "";

	private void changeDeleteCount() {
		int count = editAdapter.checkedCount();
		// With nothing checked the button reads the plain delete label and is marked selected;
		// with e.g. 3 checked it is unselected and reads delete_count formatted with 3.
		if (count == 0) {
			deleteButton.setText(R.string.delete);
			deleteButton.setSelected(true);
		} else {
			deleteButton.setSelected(false);
			deleteButton.setText(getString(R.string.delete_count, count));
		}
	}

	@Override
	public ActionBarConfigurer getActionBarConfigurer() {
		return new ActionBarConfigurer() {

			@Override
			public String getTitle() {
				return getString(R.string.my_fav);
			}

			@Override
			public String getRightText() {
				return null;
			}

			@Override
			public int getRightDrawableId() {
				return R.drawable.ic_edit;
			}

			@Override
			public String getLeftText() {
				return getString(R.string.back);
			}

			@Override
			public int getLeftDrawableId() {
				return R.drawable.btn_top;
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		titleId = R.string.edit;
		// Taken from the activity's layout, not this fragment's, so the action bar button must
		// already exist when onCreate runs.
		rightButton = (Button) getActivity().findViewById(R.id.action_bar_button_right);
		editAdapter = new MyFavEditAdapter(getActivity());
		adapter = new MyFavAdapter(getActivity());
		adapter.setShowIcon(false);

	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(rightButtonReceiver);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Listens only for this action string, the broadcast sent when the action bar's right
		// button is clicked.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(rightButtonReceiver, new IntentFilter("com.tang.android.service.action_bar_right_clicked"));
		// Reloads the full list only when no search text is active; with a search in place the
		// filtered list is kept.
		if ("".equals(searchStr)) {
			getAllData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layout_listview, container, false);
		deleteBg = (LinearLayout) layout.findViewById(R.id.bg_record);
		deleteButton = (Button) layout.findViewById(R.id.delete);
		btn_search = (ImageButton) layout.findViewById(R.id.search);
		et_search = (EditText) layout.findViewById(R.id.edit);
		deleteButton.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		lv = (ListView) layout.findViewById(android.R.id.list);
		tv_noDataView = (TextView) layout.findViewById(R.id.noDataView);
		initSearch();
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete:
				// Rows are deleted through the edit adapter; the browse adapter is then notified,
				// and the delete button label recounts the checked rows.
				editAdapter.deleteCheck();
				adapter.notifyDataSetChanged();
				changeDeleteCount();
				break;

			case R.id.search:
				// 根据搜索条件查询
				searchStr = et_search.getText().toString();
				// An empty box shows every favourite instead of searching.
				if (searchStr.length() > 0) {
					getSearchList(searchStr);
				} else if (searchStr.length() == 0) {
					getAllData();// 填充列表数据
				}
				break;
		}

	}

	// 执行返回按钮事件
	@Override
	public void onBackHandler() {

		Intent intent = new Intent();
		intent.setClass(getActivity(), InitActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(cn.com.quarelor.word.R.anim.push_left_out, cn.com.quarelor.word.R.anim.push_left_in);

	}

	// 调用查询框
	private void initSearch() {
		setEditView();
	}

	/**
	 * 监听查询框输入变化
	 */
	private void setEditView() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke re-runs the database query with the full current text.
				searchStr = s.toString();
				if (searchStr.length() > 0) {
					getSearchList(searchStr);
				} else if (searchStr.length() == 0) {
					getAllData();// 填充列表数据
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 通过搜索匹配条件填充列表
	 */
	private void getSearchList(String searchStr) {
		// Both messages go to the same handler and are handled in order, 0 (show dialog) then 1
		// (dismiss and fill the list).
		sendMsg(loadHandler, 0);
		items.clear();
		// The text is bound to the placeholder and wrapped in wildcards, so "abc" becomes "%abc%"
		// and matches any fav_zb containing abc.
		items = new Select().from(MyFavObj.class).where("fav_zb like ? ", "%" + searchStr + "%").execute();

		sendMsg(loadHandler, 1);
	}

	/**
	 * 通过搜索匹配条件查询收藏数据
	 */
	public List<DataObject> getSearchFavList(String searchStr) {
		// A new empty map is handed to DataObject.queryMyFav on every call, replacing the previous
		// one in conversationMap.
		conversationMap = new HashMap<String, DataObject>();
		return DataObject.queryMyFav(searchStr, conversationMap);

	}

	/**
	 * 查询所有收藏并填充列表
	 */
	private void getAllData() {
		sendMsg(loadHandler, 0);
		items.clear();
		adapter.notifyDataSetChanged();
		items = new Select().from(MyFavObj.class).execute();
		Log.v("item>>>>>>>", items.size() + "");
		sendMsg(loadHandler, 1);
	}

	/************************ 获取所有DataObj数据的集合 ********************/
	public List<DataObject> getAllFavList() {
		conversationMap = new HashMap<String, DataObject>();
		// Like getSearchFavList, starts from a fresh map before querying every favourite.
		return DataObject.queryALLFav(conversationMap);
	}

	// 填充列表数据
	private void setListView() {
		// Both adapters get the same list, and the mode picks which one the list view shows, so
		// switching modes needs no new query.
		if (items.size() != 0) {
			adapter.initData(items);
			editAdapter.initData(items);
			lv.setAdapter(titleId == R.string.finish ? editAdapter : adapter);
			lv.setOnItemClickListener(checkItemLisitener);
			tv_noDataView.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		} else {
			// An empty result hides the list and shows tv_noDataView, leaving the adapters with
			// their previous data.
			lv.setVisibility(View.GONE);
			tv_noDataView.setVisibility(View.VISIBLE);
		}
	}

	// 通过Handler方法传递信息
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// 通知显示加载框
					pdialog = ProgressDialog.show(getActivity(), "提示", "正在加载中...", true);
					break;

				case 1:
					// Guards against message 1 arriving with no dialog created or one already
					// closed.
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
					setListView();
					break;

			}
			super.handleMessage(msg);
		}

	};
	private ProgressDialog pdialog;

	/**
	 * 发送消息
	 * 
	 * @param handler
	 * @param msg_what
	 */
	private void sendMsg(Handler handler, int msg_what) {
		// Builds a Message that carries only the what code, which loadHandler switches on.
		Message msg = new Message();
		msg.what = msg_what;
		handler.sendMessage(msg);
	}

}
