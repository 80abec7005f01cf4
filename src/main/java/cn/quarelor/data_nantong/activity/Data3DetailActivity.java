/*
 * Shows one indicator's data as a chart in a Cordova web view, requesting it from the server when
 * a connection exists and falling back to the locally cached copy otherwise. onCreate binds the
 * views, reads the "content" bundle extras and starts getIndexData, whose outcome reaches the
 * handler as MEG_BEGIN, MEG_SUCCESS or MEG_FAIL. The handler manages a progress dialog and, on
 * success, calls setWebView, which loads moduleqm.html and, once the page finishes, passes
 * jsonData, typeId and isLX to the page's setChartData through the "AOS" JavaScript bridge. Those
 * fields are shared by the fetch, the handler and the bridge getters, so the page must load only
 * after they are set.
 */
package cn.quarelor.data_nantong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.IndexDetailObject;
import cn.quarelor.data_nantong.tools.BaseTool;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Data3DetailActivity extends Activity implements CordovaInterface {

	/**
	 * Display height read once in getAllData; the bridge getters query the display again rather
	 * than this field.
	 */
	private int screenheigt;
	private TextView titleView;

	private CordovaWebView webview;

	private Bundle argument;
	private String indexId;
	/**
	 * The int from Constant.Child_type keys cache rows together with indexId; the page receives
	 * the typeId string instead.
	 */
	private int dataType;
	private String typeId;
	/**
	 * Text returned by getJsonData; filled from the cached row when offline or from the entire
	 * server response when online.
	 */
	private String jsonData;

	private String fav_arename;
	private String fav_classname;
	private String fav_projectname;
	private String skip_from;
	private String title;
	
	/**
	 * 1 when the data is read from the local cache for lack of a connection, 0 when it is
	 * requested from the server; passed to setChartData as its third argument.
	 */
	private int isLX;
	
	private Button favBut;

	private AsyncHttpClient client; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_detail);
		client = new AsyncHttpClient();
		// AsyncHttpClient timeouts are in milliseconds, so this is 30 seconds.
		client.setTimeout(30 * 1000);
		
		// getAllView binds favBut and webview before setAllView and the fetch's success path need
		// them, and getAllData reads indexId and dataType before starting the fetch.
		this.getAllView();
		this.getAllData();
		this.setAllView();
	}

	/**
	 * 获取页面中的对应的view对象
	 */
	private void getAllView() {
		titleView = (TextView) this.findViewById(R.id.action_bar_textview_title);

		favBut = (Button) this.findViewById(R.id.isFavBut);
		// Hidden by default; setAllView shows it only when the activity was opened from "MyFav".
		favBut.setVisibility(View.GONE);

		webview = (CordovaWebView) this.findViewById(cn.com.quarelor.word.R.id.webview);

	}

	private void getAllData() {
		screenheigt = this.getWindowManager().getDefaultDisplay().getHeight();

		// Every key except "From" is read from the nested "content" bundle; "From" is read from
		// the top-level extras.
		argument = this.getIntent().getBundleExtra("content");
		indexId = argument.getString(Constant.Child_id);
		dataType = argument.getInt(Constant.Child_type);
		typeId  = argument.getString(Constant.typeId);

		fav_arename = argument.getString(Constant.Fav_areaname);
		fav_classname = argument.getString(Constant.Fav_classname);
		fav_projectname = argument.getString(Constant.Fav_projectname);

		skip_from = this.getIntent().getExtras().getString("From");

		title = argument.getString(Constant.Child_name);

		this.getIndexData();
	}

	/**
	 * 
	 * 获得指标下载的数据
	 */
	private void getIndexData() {
		
		// The dialog is requested before either branch so the later success or failure message has
		// a dialog to dismiss.
		BaseTool.sendMsg(handler, MEG_BEGIN);
		
		if (!UtilsHelper.haveInternet()) {
			
			isLX = 1;
			
			IndexDetailObject detailObject = new IndexDetailObject();
			// Matches on both index id and data type; executeSingle returns null when no row
			// matches, which counts as a failure just like an empty cached string.
			detailObject = new Select().from(IndexDetailObject.class)
					.where("index_id=? and data_type = ?", indexId, dataType)
					.executeSingle();
			
			if (detailObject != null) {

				jsonData = detailObject.getIndex_data();
				if (jsonData != null && !jsonData.equals("")) {
					BaseTool.sendMsg(handler, MEG_SUCCESS);
					return;
				} else {
					BaseTool.sendMsg(handler, MEG_FAIL);
					return;
				}
			} else {
				BaseTool.sendMsg(handler, MEG_FAIL);
				return;
			}
		} else {

			isLX = 0;

			// 根据接口请求得到指标
			JSONObject jsonObject = new JSONObject();
			try {
				// The request body is {"moduleId": indexId}; for example, an indexId of "42" sends
				// {"moduleId":"42"}.
				jsonObject.put("moduleId", indexId);

				StringEntity entity = new StringEntity(jsonObject.toString());

				client.post(getActivity(), URLConstants.INDEXDETAILE_URL_XSSS,
						entity, null, new JsonHttpResponseHandler() {
							
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								// The dialog is also dismissed here; the handler's isShowing check
								// then skips its own dismiss.
								if (netDialog.isShowing()) {
									netDialog.dismiss();
								}
								
								try {
									String success =response.getString("SUCCESS");
									// Only the exact string "TRUE" is success; any other value,
									// including "true", sends MEG_FAIL and shows an error toast.
									if ("TRUE".equals(success)) {
										jsonData = response.toString();
										// Clears every cached row for this index id regardless of
										// data type, then saves the full response under indexId
										// and the current dataType, which is the pair the offline
										// branch searches by.
										new Delete()
										.from(IndexDetailObject.class)
										.where("index_id =?", indexId)
										.execute();
										IndexDetailObject detailObject = new IndexDetailObject();
										detailObject.setIndex_id(indexId);
										
										detailObject.setIndex_data(jsonData);
										
										detailObject.setData_type(dataType);
										
										detailObject.save();
										BaseTool.sendMsg(handler, MEG_SUCCESS);
									}else {
										BaseTool.sendMsg(handler, MEG_FAIL);
										Toast.makeText(Data3DetailActivity.this, "请求服务错误", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A response lacking a "SUCCESS" key lands here and is handled
									// as a failure.
									BaseTool.sendMsg(handler, MEG_FAIL);
								}
								
							}

							public void onFailure(Throwable throwable, String responseBody) {
								super.onFailure(throwable, responseBody);
								BaseTool.sendMsg(handler, MEG_FAIL);
							}
					});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置页面中的view 对象
	 */
	private void setAllView() {
		titleView.setText(title);

		// The constant is compared first, so a missing "From" extra (null) keeps the button
		// hidden.
		if ("MyFav".equals(skip_from)) {
			favBut.setVisibility(View.VISIBLE);
		}
		favBut.setOnClickListener(listener);
		
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * 初始化webview
	 * 
	 */
	@SuppressLint("NewApi")
	private void setWebView() {
		// Called from the handler on MEG_SUCCESS; JavaScript is enabled for the page and the "AOS"
		// bridge, and file access for the bundled asset page.
		final WebSettings websettings = webview.getSettings();

		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setAllowFileAccess(true);

		websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websettings.setSupportZoom(true);
		websettings.setUseWideViewPort(true);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= 16) {
			// From API 16 on, pages loaded from file URLs may not read content from other origins.
			websettings.setAllowUniversalAccessFromFileURLs(false);
		}

		Config.init(this);
		
		// Exposes this activity's @JavascriptInterface methods to page scripts as window.AOS.
		webview.addJavascriptInterface(this, "AOS");
		// Cordova sets up the view and its own client on the first load, so the page is loaded
		// before this activity's client is set.
		webview.loadUrl("file:///android_asset/www/moduleqm.html");
		webview.setWebViewClient(new CordovaWebViewClient(Data3DetailActivity.this, webview) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each page load, calls the page's setChartData with jsonData, typeId and
				// isLX, in that order, read back through window.AOS.
				view.loadUrl("javascript:setChartData("
						+ "window.AOS.getJsonData()," + "window.AOS.getDataType()," + "window.AOS.getIsLX()"
						+ ")");
			}
		});

	}

	@JavascriptInterface
	public String getJsonData() {
		return this.jsonData;
	}

	@JavascriptInterface
	public int getScreenHeight() {
		// Display height less 98; for example, a 1280-pixel display gives 1182.
		return this.getWindowManager().getDefaultDisplay().getHeight() - 98;
	}
	
	@JavascriptInterface
	public int getScreenWidth() {
		return this.getWindowManager().getDefaultDisplay().getWidth();
	}

	@JavascriptInterface
	public String getIndexId() {
		return this.indexId;
	}

	@JavascriptInterface
	public String getDataType() {

		return this.typeId;
	}
	
	@JavascriptInterface
	public int getIsLX(){
		return this.isLX;
	}

	@Override
	public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int requestCode) {

	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	/**
	 * Also used as the context for the HTTP post and the dialog builder.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * Cached pool given to Cordova through getThreadPool; idle threads are reused for new tasks.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	
	/**
	 * Matched by view id; only the action bar back button reacts, finishing the activity.
	 */
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Static, so all instances share this field; each MEG_BEGIN replaces it with a new dialog.
	 */
	private static Dialog netDialog;
	
	private final int MEG_BEGIN = 0;
	private final int MEG_SUCCESS = 1;
	private final int MEG_FAIL = 2;
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread, where
	 * the dialog and web view may be used.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MEG_BEGIN:
				netDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.attention)
						.setMessage(R.string.connect_server)
						.setRotate().create();
				netDialog.show();
				break;
			case MEG_SUCCESS:
				// The web view is set up only once the data is ready, so setChartData receives the
				// final jsonData.
				setWebView();
				if (netDialog.isShowing()) {
					netDialog.dismiss();
				}
				break;
			case MEG_FAIL:
				if (netDialog.isShowing()) {
					netDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	// 实现按下返回键调用此方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-right animation and still passes the event on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(cn.com.quarelor.word.R.anim.push_right_in,
					cn.com.quarelor.word.R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
