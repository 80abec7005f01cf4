/*
 * Shows the list of statistics categories fetched from the server and opens a category's sub-list
 * when a row is tapped. Opening the fragment shows a progress dialog and POSTs a JSON body; the
 * success callback parses "DATA" into result and posts SET_LISTVIEW to handler, which fills the
 * adapter or shows the empty view. A pull-to-refresh re-sends the same request through the same
 * getData, and every response path dismisses the dialog and ends the refresh indicator. Back
 * returns to InitActivity.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.adapter.CountAdapter;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.fragment.listener.OnBackInterceptor;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.CountInfo;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_nantong.widget.PullToRefreshListView;
import cn.quarelor.data_nantong.widget.RefreshableListView;
import cn.quarelor.data_yancheng.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCountFragment extends ListFragment implements ActionBarConfigurer.ActionBarConfigurerFactory, OnBackInterceptor, View.OnClickListener {
	private final static int SET_LISTVIEW = 0;
	private PullToRefreshListView refreshListView;
	private CountAdapter adapter;
	private AsyncHttpClient client = new AsyncHttpClient();
	private Handler handler;
	private List<CountInfo> result = new ArrayList<CountInfo>();
	private int dataType = 0;
	private TextView noDataView;
	/**
	 * Static, so one dialog reference is shared by every instance; the refresh path passes this
	 * field on, so its callbacks dismiss the last dialog opened by getData().
	 */
	private static Dialog netDialog;
	private LinearLayout serachLayout;
	// listview的item的点击事件
	private AdapterView.OnItemClickListener detailListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Bundle arguments = new Bundle();
			// The list position is one ahead of the index in result, so tapping position 1 opens
			// result.get(0); the row's id is what SecondCountListFragment receives as Child_id.
			CountInfo beanEntity = result.get(position - 1);
			arguments.putString(Constant.Child_id, beanEntity.getId());
			FragmentUtil.navigateTo(getFragmentManager(), new SecondCountListFragment(), arguments);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the field-initialized client so every request from this fragment uses a 30000
		// ms (30 second) timeout.
		client = new AsyncHttpClient();
		client.setTimeout(30000);
		adapter = new CountAdapter(getActivity());
		// Created in onCreate on the UI thread, so setListView, which changes view visibility,
		// runs on that thread whenever SET_LISTVIEW arrives.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SET_LISTVIEW:
					setListView();
					break;
				}
			}

		};
	}

	private void getData() {
		// A new dialog is built for each load, and the static netDialog then points to it.
		netDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.attention).setMessage(R.string.connect_server).setRotate().create();
		netDialog.show();
		// Requests dataType 0 with an empty userid.
		getData(client, getActivity(), dataType, "", netDialog);
	}

	private void setListView() {
		// An empty result hides the list and shows noDataView instead; the adapter keeps its
		// previous data in that case.
		if (result.size() == 0) {
			refreshListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			adapter.initData(result);
			adapter.notifyDataSetChanged();
			// The click listener is attached only once data exists, and it reads result, so it
			// always indexes the latest parsed list.
			refreshListView.setOnItemClickListener(detailListener);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layout_listview, container, false);
		refreshListView = (PullToRefreshListView) layout.findViewById(android.R.id.list);
		serachLayout = (LinearLayout) layout.findViewById(R.id.serachLayout);
		serachLayout.setVisibility(View.GONE);
		noDataView = (TextView) layout.findViewById(R.id.noDataView);
		refreshListView.setAdapter(adapter);
		// A pull gesture re-runs the request; the refresh indicator is cleared by finishToRefersh
		// in the response callbacks, not by the task.
		refreshListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			@Override
			public void onUpdateStart() {
				AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {

					@Override
					protected void onPreExecute() {
						// The asynchronous POST is queued on the UI thread, so its callbacks run
						// there. The list is updated through the handler and the refresh ends
						// when the response arrives.
						getData(client, getActivity(), dataType, "", netDialog);
					}

					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (result != null) {
							adapter.notifyDataSetChanged();
						}
					}

				};
				task.execute();
			}
		});

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getData();

	}

	/**
	 * 请求统计数据
	 */
	private void getData(AsyncHttpClient client, final Context context, int dataType, String userId, final Dialog netDialog) {
		// 判断网络
		if (!UtilsHelper.haveInternet()) {
			if (netDialog != null && netDialog.isShowing()) {
				netDialog.dismiss();
			}
			refreshListView.finishToRefersh(true);
			return;
		}
		try {
			// 需要提交的数据json
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("dataType", dataType);
			jsonParams.put("userid", userId);

			// The body is the JSON text, e.g. {"dataType":0,"userid":""}.
			StringEntity entity = new StringEntity(jsonParams.toString());
			client.post(context, URLConstants.COUNT_GETDQ_URL, entity, null, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (netDialog != null && netDialog.isShowing()) {
						netDialog.dismiss();
					}
					// Ends the refresh before parsing, so the indicator stops whether the parse
					// succeeds or throws.
					refreshListView.finishToRefersh(true);

					try {
						// 服务器返回的处理
						String success = jsonObject.getString("SUCCESS");
						// Only the exact upper-case string "TRUE" counts as success; any other
						// value shows an error toast and leaves the list as it was.
						if ("TRUE".equals(success)) {

							JSONArray jsonObj = jsonObject.getJSONArray("DATA");
							result.clear();
							// The field is replaced, not filled, so setListView and detailListener
							// both pick up the new list object.
							result = JsonParserUtil.getCategoryData(jsonObj);
							handler.sendEmptyMessage(SET_LISTVIEW);

						} else {
							Toast.makeText(context, "请求服务器错误", 0).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					if (netDialog != null && netDialog.isShowing()) {
						netDialog.dismiss();
					}
					refreshListView.finishToRefersh(true);
					// Guards the toast for the case where the callback arrives after the fragment
					// has no context.
					if (context != null) {
						Toast.makeText(context, "连接服务器异常", 0).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Title only: null text and 0 drawable leave both action bar sides empty.
	 */
	@Override
	public ActionBarConfigurer getActionBarConfigurer() {
		return new ActionBarConfigurer() {

			@Override
			public String getTitle() {
				return getString(R.string.my_count);
			}

			@Override
			public String getRightText() {
				return null;
			}

			@Override
			public int getRightDrawableId() {
				return 0;
			}

			@Override
			public String getLeftText() {
				return null;
			}

			@Override
			public int getLeftDrawableId() {
				return 0;
			}
		};
	}

	@Override
	public void onBackHandler() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), InitActivity.class);
		startActivity(intent);
		// The slide animations come from a different R class than this app's own resources.
		getActivity().overridePendingTransition(cn.com.quarelor.word.R.anim.push_left_out, cn.com.quarelor.word.R.anim.push_left_in);
	}

}
