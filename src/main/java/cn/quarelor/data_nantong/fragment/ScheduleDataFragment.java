/*
 * Shows the top-level categories (child_level 0) for data type 1. It fetches them from the server,
 * or reads them from the local ActiveAndroid table when there is no connection, and also offers
 * pull-to-refresh, keyword search and navigation into child screens. onCreate builds the HTTP
 * client, adapters and a Handler. onCreateView binds the views, and onActivityCreated starts the
 * first load and hooks up the search field. Every load or search fills result or searchList and
 * then posts a message, and the Handler turns that message into setListView or setSearchListView.
 * Those two methods switch between the refresh list, the search list and the no-data view, so only
 * one of them is visible at a time.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.adapter.CategoryDataAdapter;
import cn.quarelor.data_nantong.adapter.SerachCategoryAdapter;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.fragment.listener.OnBackInterceptor;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_nantong.widget.PullToRefreshListView;
import cn.quarelor.data_nantong.widget.RefreshableListView;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省直数据
 */
public class ScheduleDataFragment extends ListFragment implements
		ActionBarConfigurer.ActionBarConfigurerFactory,OnBackInterceptor {
	private TextView noDataView;// 无数据时展示的view
	private PullToRefreshListView refreshListView;// 下拉刷新的列表
	private ListView serachListView;// 搜索后显示的listView
	private EditText serachEditText;// 搜索文本框
	private ImageButton serachImageButton;// 搜索button
	/**
	 * Replaced in onCreate by a fresh client with a long timeout, and cancelled in onDestroy.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Replaced as a whole object by each load, so code must read the field each time rather than
	 * keep a reference to the old list.
	 */
	private List<DataObject> result = new ArrayList<DataObject>();// 返回的所有数据
	private List<DataObject> listCate = new ArrayList<DataObject>();// 返回的category
	private List<DataObject> searchList = new ArrayList<DataObject>();// 搜索返回的category

	/**
	 * Shows result in the pull-to-refresh list; rebound on every setListView call.
	 */
	private CategoryDataAdapter adapter;// 显示列表的适配器
	private SerachCategoryAdapter serachAdapter;// 显示搜索结果的适配器

	/**
	 * Message codes handled by handler: 0 redraws the main list and 1 redraws the search results.
	 */
	private static final int SET_LISTVIEW = 0;
	private static final int SET_SERACHLISTVIEW = 1;
	private Handler handler;

	/**
	 * Sent with every request and used in every local query and navigation bundle, so all data on
	 * this screen belongs to type 1.
	 */
	private int dataType = 1;

	/**
	 * Static and shared: the initial load and each search assign a new dialog here, and the
	 * callbacks dismiss whichever one is current.
	 */
	private static Dialog netDialog;
	private String serachStr;

	/**
	 * Passed as "filepath" to SecondListFragment when an ordinary category is opened.
	 */
	private static String SCHEDULE_PATH = MyApp.BASE_PATH + "scheduleData/";

	@Override
	public ActionBarConfigurer getActionBarConfigurer() {
		return new ActionBarConfigurer() {

			@Override
			public int getLeftDrawableId() {
				return 0;
			}

			@Override
			public String getLeftText() {
				return null;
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
				return getString(R.string.schedule_data);
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new AsyncHttpClient();
		// The timeout is in milliseconds: 180000 ms is three minutes.
		client.setTimeout(180000);// 设置超时时间
		adapter = new CategoryDataAdapter(getActivity());
		serachAdapter = new SerachCategoryAdapter(getActivity());

		// Created in onCreate, on the main thread, so setListView and setSearchListView always run
		// on that thread, whichever code sent the message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SET_LISTVIEW:
					setListView();
					break;
				case SET_SERACHLISTVIEW:
					setSearchListView();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Shows the "connecting" dialog before the request starts; both the offline branch and the
	 * network callbacks of the four-argument getData dismiss it.
	 */
	private void getData() {
		netDialog = new TwDialogBuilder(getActivity())
				.setTitle(R.string.attention)
				.setMessage(R.string.connect_server).setRotate().create();
		netDialog.show();
		// The user id is always sent as an empty string from this screen.
		getData(client, getActivity(), dataType, "", netDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_listview, container, false);
		refreshListView = (PullToRefreshListView) view
				.findViewById(android.R.id.list);
		noDataView = (TextView) view.findViewById(R.id.noDataView);
		serachListView = (ListView) view.findViewById(R.id.serachList);
		serachEditText = (EditText) view.findViewById(R.id.edit);
		serachImageButton = (ImageButton) view.findViewById(R.id.search);

		serachImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so a query of only spaces counts as empty and is rejected by
				// searchListView.
				serachStr = serachEditText.getText().toString().trim();
				searchListView(client, serachStr, getActivity(), dataType);
			}

		});

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so refreshListView and the other views that getData and
		// setSearchPart use are already bound.
		getData();
		setSearchPart();
	}

	/** 设置listview */
	private void setListView() {
		// Two fixed entries with ids "123456" and "1234567" and names taken from string resources;
		// detailListener recognizes "1234567".
		DataObject data = new DataObject();
		data.setChild_id("123456");
		data.setChild_name(getResources().getString(R.string.string1));
		data.setChild_order(0);
		data.setChild_level(0);
		data.setData_type(dataType);

		DataObject data2 = new DataObject();
		data2.setChild_id("1234567");
		data2.setChild_name(getResources().getString(R.string.string2));
		data2.setChild_order(0);
		data2.setChild_level(0);
		data2.setData_type(dataType);
		
		// the two fixed entries lead the list once, however often it is shown
		if(URLConstants.CODE_TYPE.equals("sjqd") && (result.isEmpty() || !"123456".equals(result.get(0).getChild_id()))){
			result.add(0,data);
			result.add(1,data2);
		}

		// Under code type "sjqd" the insertion above always adds two entries, so the no-data view
		// can show only for other code types.
		if (result.size() == 0) {
			refreshListView.setVisibility(View.GONE);
			serachListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
			serachListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);

			adapter.initData(result);
			refreshListView.setAdapter(adapter);
			refreshListView.setOnItemClickListener(detailListener);

			// Registered again on every redraw; a pull reuses the load path with the current
			// netDialog.
			refreshListView
					.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {

						@Override
						public void onUpdateStart() {
							AsyncTask<Object, Void, Object> mTask = new AsyncTask<Object, Void, Object>() {

								@Override
								protected void onPreExecute() {
									// queued on the UI thread, so the callbacks run there; the
									// refresh ends when the response arrives
									getData(client, getActivity(), dataType,
											"", netDialog);
								}

								@Override
								protected Object doInBackground(Object... params) {
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									if (result != null) {
										adapter.notifyDataSetChanged();
									}
								}

							};
							mTask.execute();
						}
					});

		}

	}

	/**
	 * Shows the search results in their own list, hiding the main list, or shows the no-data view
	 * when the search found nothing.
	 */
	public void setSearchListView() {
		if (searchList.size() == 0) {
			refreshListView.setVisibility(View.GONE);
			serachListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.GONE);
			serachListView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);

			serachAdapter.initData(searchList);
			serachListView.setAdapter(serachAdapter);
			serachListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Unlike the main list, the position here is used as the index
							// directly.
							DataObject dataObject = searchList.get(arg2);
							// Only the text before the first comma becomes the name: "A,B" gives
							// "A", and a name without a comma is used whole.
							String[] indexName = dataObject.getChild_name()
									.split(",");

							Bundle bundle = new Bundle();
							bundle.putString(Constant.Child_id,
									dataObject.getChild_id());
							bundle.putString(Constant.Child_name,
									indexName[0]);
							bundle.putInt(Constant.Child_type, dataType);

							// The detail screen receives the id, the name and the type inside a
							// Bundle under the "content" extra.
							Intent i = new Intent(getActivity(),
									DataDetailActivity.class);
							i.putExtra("content", bundle);
							startActivity(i);
						}

					});
		}
	}

	// 设置搜索
	private void setSearchPart() {
		// Clearing the search field brings the main list back from result without a new request.
		serachEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("test", "onTextChanged");
				// Keeps the cursor at the end of the text after each change.
				serachEditText.setSelection(s.length());
				serachStr = s.toString();
				Log.i("test", "searchString------------------" + serachStr
						+ "--------searchString.length()---------"
						+ serachStr.length());

				if (serachStr.length() == 0) {
					setListView();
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels all pending requests tied to this activity, interrupting any that are already
		// running.
		client.cancelRequests(getActivity(), true);
	}

	private AdapterView.OnItemClickListener detailListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Bundle bundle = new Bundle();
			// List positions are one ahead of result: position 1 opens result.get(0).
			DataObject dataObject = result.get(arg2 - 1);

			// The fixed "1234567" entry opens ThreeListFragment, using its own name as both area
			// and class name; every other entry opens SecondListFragment with the schedule path.
			if(dataObject.getChild_id().equals("1234567")){
				bundle.putString(Constant.Child_id, dataObject.getChild_id());
				bundle.putString(Constant.Child_name, dataObject.getChild_name());
				bundle.putInt(Constant.Child_type, dataType);
				bundle.putString(Constant.User_id, "");
				bundle.putString(Constant.Fav_areaname, dataObject.getChild_name());
				bundle.putString(Constant.Fav_classname, dataObject.getChild_name());
				FragmentUtil.navigateTo(getFragmentManager(),
						new ThreeListFragment(), bundle);
				
			}else{
				bundle.putString(Constant.Child_id, dataObject.getChild_id());
				bundle.putString(Constant.Child_name, getString(R.string.schedule_data));
				bundle.putInt(Constant.Child_type, dataType);
				bundle.putString(Constant.User_id, "");
				bundle.putString("filepath", SCHEDULE_PATH);
				bundle.putString(Constant.Fav_areaname, dataObject.getChild_name());
				
				FragmentUtil.navigateTo(getFragmentManager(),
						new SecondListFragment(), bundle);
			}

		}
	};

	/**
	 * 获取所有数据
	 * 
	 * @param client
	 * @param context
	 * @param dataType
	 * @param userId
	 *            用户ID
	 * @param netDialog
	 *            正在链接服务器对话框
	 */
	private void getData(final AsyncHttpClient client, final Context context,
			final int dataType, String userId, final Dialog netDialog) {

		// Offline: the dialog is closed and the pull-to-refresh is ended first, then the level-0
		// rows of this type are read from the local table, ordered by child_order.
		if (!UtilsHelper.haveInternet()) {
			if (netDialog != null) {
				if (netDialog.isShowing()) {
					netDialog.dismiss();
				}
			}
			refreshListView.finishToRefersh(true);

			result = new Select()
					.from(DataObject.class)
					.where("data_type=? and child_level=? ORDER BY child_order ",
							dataType, 0).execute();

			// Here a null result only adds a toast; the redraw message below is still sent.
			if (result == null) {
				Toast.makeText(context,
						getResources().getString(R.string.please_intent),
						Toast.LENGTH_SHORT).show();
			}
			handler.sendEmptyMessage(SET_LISTVIEW);
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("dataType", dataType);
				jsonObject.put("userid", userId);
				StringEntity entity = new StringEntity(jsonObject.toString());

				client.post(context, URLConstants.GETDQ_URL, entity, null,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(JSONObject obj) {
								if (netDialog != null) {
									if (netDialog.isShowing()) {
										netDialog.dismiss();
									}
								}
								refreshListView.finishToRefersh(true);
								try {
									// The reply must carry "SUCCESS" equal to "TRUE" and a "DATA"
									// array; any other value only shows a connection-error toast,
									// and result stays as it was.
									String success = obj.getString("SUCCESS");
									if ("TRUE".equals(success)) {
										JSONArray jsonArray = obj
												.getJSONArray("DATA");

										// The stored level-0 rows for this type are deleted before
										// the new array is parsed into result.
										new Delete()
												.from(DataObject.class)
												.where("data_type =? and child_level =?",
														dataType, 0).execute();
										result.clear();
										result = JsonParserUtil
												.getCategoryData(jsonArray,
														dataType);

										// Redraws the list through the Handler, so the fixed
										// entries are inserted again if they are missing.
										handler.sendEmptyMessage(SET_LISTVIEW);
									} else {
										Toast.makeText(
												context,
												getResources()
														.getString(
																R.string.connect_error),
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(Throwable arg0) {
								if (netDialog != null) {
									if (netDialog.isShowing()) {
										netDialog.dismiss();
									}
								}
								refreshListView.finishToRefersh(true);
								// The toast is skipped when no context was passed in.
								if (context != null) {
									Toast.makeText(
											context,
											getResources().getString(
													R.string.connect_error),
											Toast.LENGTH_SHORT).show();
								}
							}

						});

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	// 更新搜索
	private void searchListView(AsyncHttpClient client, String serachStr,
			final Context context, int dataType) {
		// Null or empty input shows a hint and sends nothing.
		if (serachStr == null || "".equals(serachStr)) {
			Toast.makeText(context,
					getResources().getString(R.string.seach_content),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (!UtilsHelper.haveInternet()) {
			// Offline search uses the local index, filtered by the same data type.
			searchList = DataObject.serachIndex(serachStr, dataType);
			handler.sendEmptyMessage(SET_SERACHLISTVIEW);

		} else {
			// Replaces the shared dialog, so the callbacks below dismiss the search dialog.
			netDialog = new TwDialogBuilder(context)
					.setTitle(R.string.attention)
					.setMessage(R.string.searching).setRotate().create();
			netDialog.show();

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("searchStr", serachStr);
				jsonObject.put("dataType", dataType);
				// The keyword is encoded as UTF-8, so Chinese text reaches the server intact.
				StringEntity entity = new StringEntity(jsonObject.toString(),
						"utf-8");

				client.post(context, URLConstants.SERACH_URL, entity, null,
						new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								if (netDialog.isShowing()) {
									netDialog.dismiss();
								}
								try {
									String success = response
											.getString("SUCCESS");
									// Cleared before the SUCCESS check, but the view is redrawn
									// only on "TRUE", so a failed reply empties searchList without
									// refreshing the list on screen.
									searchList.clear();
									if ("TRUE".equals(success)) {
										JSONArray jsonArray = response
												.getJSONArray("DATA");
										int i = 0;
										// Each DATA element must have FATHERID, INDEXID, INDEXNAME
										// and INDEXORDER; INDEXORDER arrives as text and must
										// parse as a decimal integer.
										while (i < jsonArray.length()) {
											JSONObject object1 = jsonArray
													.getJSONObject(i);
											DataObject cat = new DataObject();
											String fatherid = object1
													.getString("FATHERID");
											String indexid = object1
													.getString("INDEXID");
											String indexname = object1
													.getString("INDEXNAME");
											String indexorder = object1
													.getString("INDEXORDER");
											cat.setFather_id(fatherid);
											cat.setChild_id(indexid);
											cat.setChild_name(indexname);
											cat.setChild_order(Integer
													.parseInt(indexorder));

											searchList.add(cat);
											i++;
										}

										handler.sendEmptyMessage(SET_SERACHLISTVIEW);
									} else {

										Toast.makeText(
												context,
												getResources()
														.getString(
																R.string.connect_error),
												Toast.LENGTH_SHORT).show();

									}
								} catch (JSONException e1) {

									e1.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable arg0, String arg1) {
								super.onFailure(arg0, arg1);
								if (netDialog.isShowing()) {
									netDialog.dismiss();
								}
								Toast.makeText(
										context,
										getResources().getString(
												R.string.connect_error),
										Toast.LENGTH_SHORT).show();

							}

						});
			} catch (JSONException e2) {

				e2.printStackTrace();
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

		}

	}

	@Override
	public void onBackHandler() {
		// Back opens InitActivity with a push-left animation instead of popping this fragment.
		Intent intent = new Intent();
		intent.setClass(getActivity(), InitActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(
				cn.com.quarelor.word.R.anim.push_left_out,
				cn.com.quarelor.word.R.anim.push_left_in);
	}
	
}
