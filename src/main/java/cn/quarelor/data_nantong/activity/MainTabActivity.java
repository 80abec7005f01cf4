/*
 * Builds the app's five-tab main screen, where every tab hosts an ActivityInTab started with the
 * tab's position and tag name as extras. Tab tags come from TabTag and equal the TAG_ constants,
 * which is how the startup tab and the login check find their tabs. TabChangeListener and
 * selectedTabSpec share lastSelectedView to move the title highlight from tab to tab, and opening
 * the subscription tab without a stored user id sends the user to LoginActivity. Tapping the tab
 * that is already shown sends a local pop-to-root broadcast. On creation it also asks for the push
 * service and runs an update check, and checkApp offers a second update path that fetches an XML
 * file on a background task.
 */
package cn.quarelor.data_nantong.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.quarelor.framework.tools.UpdateApk;
import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.model.UserInfoObj;
import cn.quarelor.data_nantong.push.ReceiveThread;
import cn.quarelor.data_nantong.push.RemoteReceive;
import cn.quarelor.data_nantong.tools.UpdateManager;
import cn.quarelor.data_nantong.update.ParseXmlService;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.widget.SimpleProxyView;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class MainTabActivity extends TabActivity {
	/**
	 * Title of the currently highlighted tab. It is set for YEAR_DATA while the tabs are built, so
	 * it is never null when the first tab change arrives, and it is greyed out again on each
	 * change.
	 */
	public TextView lastSelectedView;
	int appId = 1002;

	/**
	 * Starts as "1" and is replaced by the installed version name in checkApp.
	 */
	String versionName = "1";
	private HttpURLConnection conn;
	HashMap<String, String> mHashMap;
	private InputStream inputStream;
	private URL urll;
	private ParseXmlService service;
	String userId;
	AsyncHttpClient client = new AsyncHttpClient();
	private List<UserInfoObj> listUser;
	private Context context;
	private ReceiveThread mySocketClient;// 接收数据的类
	private Thread mySocketClientThread;
	/**
	 * Recreated on every checkUpdate call because an AsyncTask instance can be executed only once.
	 */
	private UpdateVersion updateVersion;

	/**
	 * Each tab's tag string and position. getName maps the position back to a string equal to the
	 * matching TAG_ constant, so MY_RSS (2) gives "my_rss", and that string is both the TabSpec
	 * tag and the tab-name extra.
	 */
	public enum TabTag {
		YEAR_DATA("year_data", 0), SCHEDULE_DATA("schedule_data", 1), MY_RSS(
				"my_rss", 2), MY_COUNT("my_count", 3), SEARCH("search", 4);

		private String name;
		private int id;

		private TabTag(String name, int id) {
			this.name = name;
			this.id = id;
		}

		public String getName() {
			String s = null;
			switch (this.id) {
			case 0:
				s = "year_data";
				break;
			case 1:
				s = "schedule_data";
				break;

			case 2:
				s = "my_rss";
				break;
			case 3:
				s = "my_count";
				break;
			case 4:
				s = "search";
				break;
			default:
				break;
			}

			return s;
		}

		/**
		 * All five positions use the same indicator layout; only the icon and title set in
		 * createIndicatorView tell the tabs apart.
		 */
		public int getLayoutId() {
			int i = 0;
			switch (this.id) {
			case 0:
				i = R.layout.tab_indicator;
				break;
			case 1:
				i = R.layout.tab_indicator;
				break;

			case 2:
				i = R.layout.tab_indicator;
				break;
			case 3:
				i = R.layout.tab_indicator;
				break;
			case 4:
				i = R.layout.tab_indicator;
				break;
			default:
				break;
			}

			return i;
		}
	}

	private class TabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			// Moves the highlight: the previous title goes back to text_dark and the new tab's
			// title turns colorPrimary. The cast holds because every indicator is a
			// SimpleProxyView inflated in createIndicatorView.
			lastSelectedView.setTextColor(getResources().getColor(
					R.color.text_dark));
			TextView t = (TextView) ((SimpleProxyView) getTabHost()
					.getCurrentTabView()).findViewById(R.id.title);
			t.setTextColor(getResources().getColor(R.color.colorPrimary));
			lastSelectedView = t;

			// Only the subscription tab needs a login. The tab switch itself still happens, and
			// LoginActivity is opened on top of it.
			if (tabId.equals(TAG_MY_RSS)) {
				// 未登录时进入登录界面
				listUser = new Select().from(UserInfoObj.class).execute();
				// Only the first stored user row is checked. An empty table, or a first row whose
				// user id is null or empty, opens the login screen with the slide-in animation.
				if (listUser.size() != 0) {
					userId = listUser.get(0).getUserId();
					if (userId == null || "".equals(userId)) {

						Intent intent = new Intent(MainTabActivity.this,
								LoginActivity.class);
						startActivity(intent);// 直接进入登录界
						overridePendingTransition(cn.com.quarelor.word.R.anim.push_left_in,
								cn.com.quarelor.word.R.anim.push_left_out);
					}
				} else {
					Intent intent = new Intent(MainTabActivity.this,
							LoginActivity.class);
					startActivity(intent);// 直接进入登录界面
					overridePendingTransition(cn.com.quarelor.word.R.anim.push_left_in,
							cn.com.quarelor.word.R.anim.push_left_out);
				}
			}
		}
	}

	/**
	 * Tab tags. They must stay equal to the TabTag names, since tabs are selected and compared by
	 * these strings.
	 */
	public static final String TAG_YEAR_DATA = "year_data";
	public static final String TAG_SCHEDULE_DATA = "schedule_data";
	public static final String TAG_MY_RSS = "my_rss";
	public static final String TAG_MY_COUNT = "my_count";
	public static final String TAG_SEARCH = "search";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_main_tabs);
		context = this;

		if (MyApp.isIS_FIRSTLOGIN()) {
		}
		// Removes the divider drawn between tab indicators.
		getTabWidget().setDividerDrawable(null);
		// Tabs are added in position order. YEAR_DATA goes first, so it becomes the current tab
		// and gets the initial highlight.
		addTab(0, TabTag.YEAR_DATA);
		addTab(1, TabTag.SCHEDULE_DATA);
		addTab(2, TabTag.MY_RSS);
		addTab(3, TabTag.MY_COUNT);
		addTab(4, TabTag.SEARCH);
		setTabStartupInternal(TAG_YEAR_DATA);
		// The listener is installed only after the tabs exist and the startup tab is set, so
		// building the tabs never triggers the login check.
		getTabHost().setOnTabChangedListener(new TabChangeListener());
		push();
		// 检查应用更新
		UpdateApk ua = new UpdateApk(MainTabActivity.this,
				URLConstants.UPDATE_URL);
		ua.checkAPP(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	private void handleIntent(Intent intent) {

	}

	private void setTabStartupInternal(String tabTagName) {
		getTabHost().setCurrentTabByTag(tabTagName);
	}

	/**
	 * Builds one tab. The intent carries the starting position (0 to 4) and the tab's name, which
	 * ActivityInTab reads to choose its first fragment, and the tab spec is registered under that
	 * same name.
	 */
	private View addTab(int startingFragment, TabTag tag) {
		final Intent intent = new Intent(MainTabActivity.this,
				ActivityInTab.class);
		intent.putExtra("cn.quarelor.extra.EXTRA_STARTING_FRAGMENT", startingFragment);
		// 将每个tab的名字传入，在后面intent的时候初始化fragment
		intent.putExtra("cn.quarelor.android.activity.EXTRA_TAB_TAG_NAME", tag.getName());
		View view = createIndicatorView(tag);
		// Only the startup tab is highlighted here; later highlights come from TabChangeListener.
		if (tag == TabTag.YEAR_DATA) {
			selectedTabSpec(view);
		}
		final TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tag.getName())
				.setIndicator(view).setContent(intent);
		getTabHost().addTab(tabSpec);
		return view;
	}

	/**
	 * Marks an indicator as selected: primary-coloured title, selected icon state, and the title
	 * recorded in lastSelectedView.
	 */
	private void selectedTabSpec(View view) {
		TextView t = (TextView) view.findViewById(R.id.title);
		t.setTextColor(getResources().getColor(R.color.colorPrimary));
		lastSelectedView = t;
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setSelected(true);
	}

	private View createIndicatorView(final TabTag tabTag) {
		// Inflated against the tab widget for its layout parameters but not attached; the TabHost
		// attaches it when the tab spec is added.
		final SimpleProxyView view = (SimpleProxyView) LayoutInflater.from(this)
				.inflate(tabTag.getLayoutId(), getTabWidget(), false);
		final ImageView img = (ImageView) view.findViewById(R.id.img);
		final TextView t = (TextView) view.findViewById(R.id.title);
		// Every title starts grey, and selectedTabSpec or the tab listener recolours the active
		// one.
		t.setTextColor(getResources().getColor(R.color.colorTextGray));
		// 根据不同的图片显示
		if (tabTag == TabTag.YEAR_DATA) {
			img.setImageResource(R.drawable.tab_year);
			t.setText(R.string.year_data);
		} else if (tabTag == TabTag.SCHEDULE_DATA) {
			img.setImageResource(R.drawable.tab_progress);
			t.setText(R.string.schedule_data);
		} else if (tabTag == TabTag.MY_RSS) {
			img.setImageResource(R.drawable.tab_rss);
			t.setText(R.string.my_rss);
		} else if (tabTag == TabTag.MY_COUNT) {
			img.setImageResource(R.drawable.tab_fav);
			t.setText(R.string.my_count);
		} else if (tabTag == TabTag.SEARCH) {
			img.setImageResource(R.drawable.tab_search);
			t.setText(R.string.set);
		}

		// Extra tap handler on the indicator. It compares the current tab tag with this
		// indicator's tag, and only a match sends popToRoot.
		view.addAdditionalOnClickListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断用户点击了当前tab后的操作
				if (getTabHost().getCurrentTabTag().equals(tabTag.getName())) {
					popToRoot(tabTag.getName());
				}
			}
		});
		return view;
	}

	/**
	 * Sends a broadcast within the app process only, carrying the tab name so a receiver can tell
	 * which tab it concerns.
	 */
	private void popToRoot(String tabTagName) {
		final Intent intent = new Intent("cn.quarelor.android.activity.BROADCAST_POP_TO_ROOT");
		intent.putExtra("cn.quarelor.android.activity.EXTRA_TAB_TAG_NAME", tabTagName);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	private void initData() {
		mySocketClient = new ReceiveThread(context);
		mySocketClientThread = new Thread(mySocketClient);
		mySocketClientThread.start();
	}

	private void push() {
		if (RemoteReceive.client == null) {// 启动service
			// The service is requested only while RemoteReceive.client is null. The request is an
			// ordinary broadcast with MyApp.OPEN_SERVICE_INTENT as its action, so starting the
			// service is left to whichever receiver handles that action.
			Intent intent = new Intent(MyApp.OPEN_SERVICE_INTENT);
			sendBroadcast(intent);
		}
	}

	/**
	 * Reads the installed version name of the cn.quarelor.data_yancheng package, then starts the
	 * XML update check only when UtilsHelper.haveInternet reports a connection. Any exception,
	 * including a missing package, is printed and the check is skipped.
	 */
	public void checkApp() {

		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo("cn.quarelor.data_yancheng",
					PackageManager.GET_ACTIVITIES);
			versionName = pi.versionName;
			if (UtilsHelper.haveInternet()) {
				checkUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void checkUpdate() {
		updateVersion = new UpdateVersion();
		// An empty update URL turns the check off without starting the task.
		if (!URLConstants.UPDATE_URL.equals("")) {
			updateVersion.execute(URLConstants.UPDATE_URL);
		}
	}

	/**
	 * Fetches the update XML in doInBackground on a worker thread. Then onPostExecute, on the UI
	 * thread, hands the resulting map to a new UpdateManager and calls its checkUpdate.
	 */
	class UpdateVersion extends AsyncTask<String, Void, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			return getXMLHashMap(params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			UpdateManager manager = new UpdateManager(context, result);
			// 检查软件更新
			manager.checkUpdate();

		}

	}

	/**
	 * 获取xml文件信息
	 */
	private HashMap<String, String> getXMLHashMap(String path) {
		// Opens a GET with a 5000 ms read timeout and caching off, and parses the body with
		// ParseXmlService into mHashMap. Any failure is printed, and the method then returns
		// whatever mHashMap already held, which is null if it was never filled. The finally block
		// disconnects the connection whether parsing succeeded or not.
		try {
			urll = new URL(path);
			conn = (HttpURLConnection) urll.openConnection();
			conn.setReadTimeout(5000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			inputStream = conn.getInputStream();
			service = new ParseXmlService();

			mHashMap = service.parseXml(inputStream);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return mHashMap;
	}
}
