/*
 * Shows a year-data category list and a keyword search over indicators, filling both from a server
 * through JSON POST requests or, when offline, from the local ActiveAndroid store. onCreate builds
 * the HTTP client, both adapters and a main-thread Handler. onActivityCreated then calls getData,
 * whose callbacks replace the result list and post SET_LISTVIEW so that setListView chooses which
 * of the three views is visible. The search button feeds searchListView, which fills searchList
 * and posts SET_SERACHLISTVIEW, and clearing the text box brings the category list back. Taps open
 * SecondListFragment or DataDetailActivity, and back opens InitActivity.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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

public class YearDataFragment extends ListFragment implements ActionBarConfigurer.ActionBarConfigurerFactory, OnBackInterceptor{
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onCreate, so the receiver stops opening
		// AboutFragment once the fragment is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(leftButtonReceiver);
	}

	/**
	 * The action bar shows the year_data title with no left or right text or drawable, since null
	 * and 0 stand for none here.
	 */
	@Override
	public ActionBarConfigurer getActionBarConfigurer() {
		return new ActionBarConfigurer() {
			@Override
			public String getTitle() {
				return getString(R.string.year_data);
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
	
	/**
	 * These are the Handler message codes. Network callbacks post them so that view updates go
	 * through handleMessage on the main thread.
	 */
	private static final int SET_LISTVIEW = 0;
	private static final int SET_SERACHLISTVIEW = 1;
	private AsyncHttpClient client = new AsyncHttpClient();
	private Handler handler;
	private List<DataObject> result = new ArrayList<DataObject>();
	private List<DataObject> searchList = new ArrayList<DataObject>();
	private CategoryDataAdapter adapter;
	private SerachCategoryAdapter serachAdapter;
	/**
	 * This dialog is static and is shared by getData, the pull-to-refresh path and searchListView,
	 * so each new dialog overwrites the previous reference.
	 */
	private static Dialog netDialog;
	private PullToRefreshListView refreshListView;
	/**
	 * This value stays 0 throughout this class. It selects both the server dataType and the cached
	 * rows.
	 */
	private int dataType = 0;
	private TextView noDataView;
	private ListView serachListView;
	private String serachStr;
	private EditText serachEditText;
	private ImageButton serachImageButton;
	/**
	 * This is the image directory handed to SecondListFragment, built under MyApp.BASE_PATH.
	 */
	private static String YEAR_IAMGE_PATH = MyApp.BASE_PATH + "yearDataImage/image/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 30*1000 gives 30000 ms (30 seconds) for each request.
        client.setTimeout(30*1000);
        adapter = new CategoryDataAdapter(getActivity());
        serachAdapter = new SerachCategoryAdapter(getActivity());
        // A broadcast with this action, sent for a left action-bar click, makes leftButtonReceiver
        // navigate to AboutFragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(leftButtonReceiver, new IntentFilter("com.tang.android.service.action_bar_left_clicked"));
        // The handler is created here, before onActivityCreated triggers getData, because every
        // fetch path ends with a call to handler.sendEmptyMessage.
        handler = new Handler(){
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
			}
        };
	}
	private void getData(){
		// A rotating "connect server" dialog is created and stored in the static field, then
		// passed into getData so that the response callbacks dismiss this exact instance.
		netDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.attention).setMessage(R.string.connect_server).setRotate().create();
		netDialog.show();
		getData(client, getActivity(), dataType, "",netDialog);
	}
	private void setListView(){
		// An empty result hides both lists and shows noDataView. Otherwise the category list is
		// shown and the search list is hidden.
		if (result.size() == 0) {
			refreshListView.setVisibility(View.GONE);
			serachListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
			serachListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			// The adapter must be handed the list again because getData replaces the result
			// reference on each fetch instead of filling the old list.
			adapter.initData(result);
		    adapter.notifyDataSetChanged();
		    refreshListView.setOnItemClickListener(detailListener);			
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_listview, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		noDataView = (TextView) view.findViewById(R.id.noDataView);
		serachListView = (ListView) view.findViewById(R.id.serachList);
		serachEditText = (EditText) view.findViewById(R.id.edit);
		serachImageButton = (ImageButton) view.findViewById(R.id.search);
		serachImageButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces becomes "" and is rejected by
				// searchListView with a toast.
				serachStr = serachEditText.getText().toString().trim();
				searchListView(client, serachStr, getActivity(), 0);
			}
		});

		// The adapter is attached only once. Later data arrives through initData and
		// notifyDataSetChanged in setListView.
		refreshListView.setAdapter(adapter);
		// A pull gesture re-runs getData without creating a dialog. It passes the current static
		// netDialog, which getData dismisses only if it is non-null and still showing.
		refreshListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			@Override
			public void onUpdateStart() {
				AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
					@Override
					protected void onPreExecute() {
						// This runs on the UI thread and only starts the request. The list itself
						// is updated later through the handler, and the refresh ends, when the
						// response arrives.
						getData(client, getActivity(), dataType, "", netDialog);
					}

					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						// This parameter shadows the result field. doInBackground always returns
						// null, so nothing runs here.
						if(result != null) adapter.notifyDataSetChanged();
					}
				};
				task.execute();
			}
		});
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getData runs here, after onCreateView, because its offline path calls
		// refreshListView.finishToRefersh immediately and needs the views to exist.
		getData();
		setSearchPart();
	}
	
	public void setSearchListView(){
		if(searchList.size() == 0){
			refreshListView.setVisibility(View.GONE);
			serachListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);			
		}else{
			refreshListView.setVisibility(View.GONE);
			serachListView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			serachAdapter.initData(searchList);
			// The adapter and click listener are set again on every search display. The listener
			// reads searchList at tap time.
			serachListView.setAdapter(serachAdapter);
			serachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					DataObject dataObject = searchList.get(arg2);
					// Only the text before the first comma becomes the detail title, so a name
					// "A,B" yields "A". A name with no comma is used whole.
					String[] indexName = dataObject.getChild_name().split(",");
					Bundle bundle = new Bundle();
					bundle.putString(Constant.Child_id, dataObject.getChild_id());
					bundle.putString(Constant.Child_name, indexName[0]);
					// This dataType is the field, not a search parameter, so it is always 0 here.
					bundle.putInt(Constant.Child_type, dataType);
					Intent intent = new Intent(getActivity(),DataDetailActivity.class);
					intent.putExtra("content", bundle);
					startActivity(intent);
				}
			});				
		}		
	}
		
	private void setSearchPart(){
		serachEditText.addTextChangedListener(new TextWatcher() {						
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("test", "onTextChanged");
				// The cursor is moved to the end of the text after every change.
				serachEditText.setSelection(s.length());
				serachStr = s.toString();
				Log.i("test", "searchString------------------"+serachStr+"--------searchString.length()---------"+serachStr.length());
				// Clearing the box returns to the category view, using whatever result holds at
				// that moment. It does not refetch.
				if(serachStr.length() == 0){
					setListView();
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

    /**
     * Both callers pass "" as userId. When offline, this method answers synchronously from the
     * cache. When online, it posts {dataType, userid} and handles the reply asynchronously.
     */
    private void getData(AsyncHttpClient client, final Context context, final int dataType, String userId, final Dialog netDialog){
    	if(!UtilsHelper.haveInternet()) {
    		if(netDialog != null && netDialog.isShowing()) netDialog.dismiss();
    		refreshListView.finishToRefersh(true);
    		// Cached top-level rows are read (child_level 0 for this data type), ordered by
    		// child_order. The ORDER BY is appended inside the where string.
    		result = new Select().from(DataObject.class).where("data_type=? and child_level=? ORDER BY child_order ", dataType, 0).execute();
			// The toast appears only when the query gives null. SET_LISTVIEW (0) is posted either
			// way, so an empty cache shows noDataView.
			if(result == null) Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(0);
    	}else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("dataType", dataType);
				jsonObject.put("userid", userId);
				StringEntity entity = new StringEntity(jsonObject.toString());
				client.post(context, URLConstants.GETDQ_URL, entity, null, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject obj){
						if(netDialog != null && netDialog.isShowing()) netDialog.dismiss();
						refreshListView.finishToRefersh(true);
						try {
							String success = obj.getString("SUCCESS");
							// Only the exact string "TRUE" counts as success. Any other value
							// shows an error toast and leaves the list unchanged. A missing key
							// throws, and the generic catch below only prints it.
							if("TRUE".equals(success)) {
								JSONArray array = obj.getJSONArray("DATA");
								// Cached top-level rows for this data type are deleted before the
								// new array is parsed into result.
								new Delete().from(DataObject.class).where("data_type =? and child_level =?", dataType, 0).execute();//清空data_object表中当前数据类型
								result.clear();
								result = JsonParserUtil.getCategoryData(array, dataType);
								handler.sendEmptyMessage(SET_LISTVIEW);
							}else{
								Toast.makeText(context, "请求服务器错误", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
				    public void onFailure(Throwable arg0) {
						if(netDialog != null && netDialog.isShowing()) netDialog.dismiss();
						refreshListView.finishToRefersh(true);
						if (context != null) Toast.makeText(context, "连接服务器异常", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}
	private void searchListView(AsyncHttpClient client, String serachStr, final Context context, final int dataType){
		// A null or empty query skips both the network and the cache and only shows a toast.
		if(serachStr != null && !"".equals(serachStr)) {
			if(!UtilsHelper.haveInternet()) {
				// When offline, the search runs against the local store, and the returned list
				// replaces searchList.
				searchList = DataObject.serachIndex(serachStr, dataType);
				handler.sendEmptyMessage(SET_SERACHLISTVIEW);
			}else{
				// This overwrites the static netDialog. The callbacks below read the field, not a
				// captured copy, when they dismiss it.
				netDialog = new TwDialogBuilder(context).setTitle(R.string.attention).setMessage(R.string.searching).setRotate().create();
				netDialog.show();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("searchStr", serachStr);
					jsonObject.put("dataType", dataType);
					// The body is {searchStr, dataType} encoded as UTF-8.
					StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
					client.post(context, URLConstants.SERACH_URL, entity, null, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int arg0, JSONObject arg1) {
							super.onSuccess(arg0, arg1);
							if(netDialog.isShowing()) netDialog.dismiss();
							try {
								String success = arg1.getString("SUCCESS");
								if("TRUE".equals(success)){
									JSONArray array = arg1.getJSONArray("DATA");
									// searchList is emptied and refilled in place. Each DataObject
									// gets its father id, id, name and an integer order parsed
									// from INDEXORDER.
									searchList.clear();
									for(int i=0; i<array.length(); i++){
										JSONObject object =array.getJSONObject(i);
										DataObject dataObject = new DataObject();
										String fatherId = object.getString("FATHERID");
										String indexId = object.getString("INDEXID");
										String indexName = object.getString("INDEXNAME");											
										String indexOrder = object.getString("INDEXORDER");
										dataObject.setFather_id(fatherId);
										dataObject.setChild_id(indexId);
										dataObject.setChild_name(indexName);
										dataObject.setChild_order(Integer.parseInt(indexOrder));
										searchList.add(dataObject);
									} 
									handler.sendEmptyMessage(SET_SERACHLISTVIEW);
								}else{
									// A non-TRUE flag is treated as no matches. searchList and the
									// visible views stay as they were.
									Toast.makeText(context, "无匹配指标内容", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							if(netDialog.isShowing()) netDialog.dismiss();
							Toast.makeText(context, "连接服务器异常", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(context, "请输入搜索名称", 1).show();
		}
	}
	
    private AdapterView.OnItemClickListener detailListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			final Bundle bundle = new Bundle();
			// The tapped position is shifted down by one before indexing result, so position 1
			// reads result.get(0).
			DataObject dataObject = result.get(position-1);
			bundle.putString(Constant.Child_id, dataObject.getChild_id());
			bundle.putString(Constant.Fav_areaname, dataObject.getChild_name());
			// Child_name carries the year_data title, while the tapped item's own name goes under
			// Fav_areaname.
			bundle.putString(Constant.Child_name, getString(R.string.year_data));
			bundle.putInt(Constant.Child_type, dataType);
			bundle.putString(Constant.User_id, "");
			bundle.putString("filepath", YEAR_IAMGE_PATH);
			FragmentUtil.navigateTo(getFragmentManager(), new SecondListFragment(), bundle);
		}
	};
    
	private BroadcastReceiver leftButtonReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			FragmentUtil.navigateTo(getFragmentManager(), new AboutFragment(), null);
		}
	};
	@Override
	public void onBackHandler() {
		// Back starts InitActivity with the push-left transition. This method does not itself
		// finish the current activity.
		Intent intent = new Intent();
        intent.setClass(getActivity(), InitActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(
				cn.com.quarelor.word.R.anim.push_left_out, cn.com.quarelor.word.R.anim.push_left_in);
	}
	
}
