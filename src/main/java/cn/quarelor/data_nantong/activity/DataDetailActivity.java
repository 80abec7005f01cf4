/*
 * Shows one indicator's detail page in a Cordova web view and lets the user save it as a
 * favourite. onCreate binds the views and reads the "content" bundle. getIndexData then sends
 * MEG_BEGIN to the handler, which shows a progress dialog, and follows it with MEG_SUCCESS or
 * MEG_FAIL. MEG_SUCCESS runs setWebView, which loads the server page for indexId and dataType.
 * That page reads jsonData, the ids, the offline flag isLX and the screen size back through the
 * "AOS" JavaScript bridge. The favourite button writes the item to the MyFavObj table, and the
 * class also acts as the Cordova host.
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
import cn.quarelor.data_nantong.model.MyFavObj;
import cn.quarelor.data_nantong.tools.BaseTool;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class DataDetailActivity extends Activity implements CordovaInterface{
	private CordovaWebView webview;
	private AsyncHttpClient client;
	private String title;
	private TextView titleView;
	private  static Dialog netDialog;
	private Bundle argument;
	private String indexId;
	private int dataType;
	private int screenheigt;
	private String jsonData;
	private Button favBut;
	private String fav_classname;
	private String fav_arename;
	private String fav_projectname;
	private String skip_from;
	private int isLX;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_detail);
		client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		// The views must be bound before getAllData runs, because it starts the message chain that
		// ends in setWebView, and that method uses webview.
		getAllView();
		getAllData();
		setAllView();
	}
	
	private void getAllView(){
		titleView = (TextView)findViewById(R.id.action_bar_textview_title);
		favBut = (Button)findViewById(R.id.isFavBut);
		webview = (CordovaWebView) findViewById(cn.com.quarelor.word.R.id.webview);
	}

	private void getAllData(){
		screenheigt = getWindowManager().getDefaultDisplay().getHeight();
		// Both the Child_* and Fav_* keys are read from the nested "content" bundle, but "From" is
		// read from the intent's top-level extras.
		argument = getIntent().getBundleExtra("content");
		indexId = argument.getString(Constant.Child_id);
		dataType = argument.getInt(Constant.Child_type);
		
		fav_arename = argument.getString(Constant.Fav_areaname);
		fav_classname = argument.getString(Constant.Fav_classname);
		fav_projectname = argument.getString(Constant.Fav_projectname);
		skip_from = getIntent().getExtras().getString("From");
		
		title = argument.getString(Constant.Child_name);
		getIndexData();
	}
	

	private void getIndexData(){      
		BaseTool.sendMsg(handler,MEG_BEGIN);
		// When offline, the page must be fed from the locally stored IndexDetailObject row; an
		// empty or missing row counts as a failure.
		if(!UtilsHelper.haveInternet()){
			// offline: show the cached data
			isLX = 1;
			IndexDetailObject  detailObject = new IndexDetailObject();
			// executeSingle gives the first row matching both index_id and data_type, or null,
			// which routes to MEG_FAIL.
			detailObject = new Select().from(IndexDetailObject.class).where("index_id=? and data_type = ?", indexId,
			dataType).executeSingle();
			if(detailObject!=null){
				jsonData = detailObject.getIndex_data();
				if(jsonData!=null&&!jsonData.equals("")){
				BaseTool.sendMsg(handler,MEG_SUCCESS);
				}else{
					BaseTool.sendMsg(handler,MEG_FAIL);
				}
				
			}else BaseTool.sendMsg(handler,MEG_FAIL);
		}else{
					// When online, jsonData is never assigned, so getJsonData returns null and the
					// page must rely on getIsLX being 0.
					isLX = 0;
					BaseTool.sendMsg(handler,MEG_SUCCESS);
		}
}
	private void setAllView(){
		titleView.setText(title);
		if("MyFav".equals(skip_from)){
			favBut.setVisibility(View.VISIBLE);
			
		}
		// The listener is attached even when the button keeps its layout visibility, so any click
		// still runs the save logic.
		favBut.setOnClickListener(listener);
		
	}
	
	
	@SuppressLint("NewApi")
	private void setWebView() {
		WebSettings websettings = webview.getSettings();
		websettings.setBuiltInZoomControls(true);// support zoom
		websettings.setJavaScriptEnabled(true);
		websettings.setAllowFileAccess(true);
		websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websettings.setSupportZoom(true);
		websettings.setUseWideViewPort(true);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setAllowUniversalAccessFromFileURLs only exists from API level 16, hence the version
		// guard and the NewApi suppression.
		if (Build.VERSION.SDK_INT >= 16) {
			websettings.setAllowUniversalAccessFromFileURLs(true);
		}
		Config.init(this);
		// Exposes every @JavascriptInterface method of this activity to page scripts as the global
		// object AOS.
		webview.addJavascriptInterface(this, "AOS");
		webview.setWebViewClient(new CordovaWebViewClient(DataDetailActivity.this, webview) {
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
			}
		});
	   // For example, indexId "A1" and dataType 2 produce BASE_URL followed by
	   // "mobile_toGetZbDataJsp.do?indexId=A1&dataType=2".
	   String   url = URLConstants.BASE_URL + "mobile_toGetZbDataJsp.do?indexId=%s&dataType=%s";
	   webview.loadUrl(String.format(url, indexId, dataType));
	   
}
	@JavascriptInterface
	public String getJsonData(){
		return  jsonData;
	}
	// 屏幕高度
	@JavascriptInterface
	public int getScreenHeight() {
		// Returns the display height in pixels minus a fixed 98.
		return getWindowManager().getDefaultDisplay().getHeight()-98;
	}
	// 屏幕宽度
	@JavascriptInterface
	public int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}
	
	
	@JavascriptInterface
	public String getIndexId(){
		return indexId;
	}
	@JavascriptInterface
	public int getDataType(){
		return dataType;
	}
	@JavascriptInterface
	public int getIsLX(){
		return isLX;
	}
	
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finish();
			break;
	}
	}
	/**
	 * These are the Cordova host callbacks: plugin messages return null and result callbacks are
	 * not kept.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}
	@Override
	public void setActivityResultCallback(CordovaPlugin arg0) {
		
	}
	@Override
	public void startActivityForResult(CordovaPlugin arg0, Intent arg1,
			int arg2) {
		
	}
	/**
	 * These are the msg.what codes that getIndexData sends to the handler.
	 */
	private final int MEG_BEGIN = 0;
	private final int MEG_SUCCESS = 1;
	private final int MEG_FAIL = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MEG_BEGIN:
				// netDialog is created only here, so MEG_SUCCESS and MEG_FAIL rely on MEG_BEGIN
				// having been handled first, otherwise isShowing would be called on null.
				netDialog =
						new TwDialogBuilder(getActivity()).setTitle(R.string.attention).setMessage(R.string.connect_server).setRotate().create();
			    netDialog.show();
				break;
			case MEG_SUCCESS:
				setWebView();
				if (netDialog.isShowing()){
					netDialog.dismiss();
				}
				break;
			case MEG_FAIL:
				if (netDialog.isShowing()){
					netDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// All five values come from the launching bundle; if any of them is null, the save is
			// refused with an error toast.
			if(indexId!=null&&fav_arename!=null&&fav_classname!=null&&fav_projectname!=null&&title!=null){	
			// replace any existing favourite for this index
			MyFavObj    favnewobj = (MyFavObj) new Select()
					.from(MyFavObj.class).where("fav_id=? and fav_datatype=?",indexId,dataType).executeSingle();
				if (favnewobj!=null) {
					// Deleting first keeps at most one favourite row per id and data type pair.
					favnewobj.delete();
					
				} 
				MyFavObj   favObj = new MyFavObj();
				favObj.setColumn_id(indexId);
				favObj.setColumn_type(dataType);
				favObj.setColumn_areaname(fav_arename);
				favObj.setColumn_classname(fav_classname);
				favObj.setColumn_projectname(fav_projectname);
				favObj.setColumn_zb(title);
				Calendar now = Calendar.getInstance();				
				// Calendar months are zero-based, so index 2 becomes 3, and no zero padding is
				// added, giving a value like Y-3-5.
				String time = now.get(Calendar.YEAR)+"-"+(now.get(Calendar.MONTH)+1)+"-"+now.get(Calendar.DAY_OF_MONTH);
				favObj.setColumn_time(time);
				favObj.save();
				
				Toast.makeText(DataDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
				
				}else{
					Toast.makeText(DataDetailActivity.this, "收藏数据不对", Toast.LENGTH_LONG).show();
				}
			}
	};
	
	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	/**
	 * Cordova plugins obtain this cached pool through getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	// Finishes with a right-slide transition and still passes the key on to super.
	    	finish();
	        overridePendingTransition(cn.com.quarelor.word.R.anim.push_right_in,
					cn.com.quarelor.word.R.anim.push_right_out);
	    } 
	    return super.onKeyDown(keyCode, event); 
	}
}
