/*
 * Application subclass that sets up process-wide state in onCreate: the ActiveAndroid database, a
 * static application context shared with UtilsHelper and AppContext, the singleton reference, and
 * a map of app-level services that getSystemService checks before the platform's. Static helpers
 * then use that context for screen metrics, the stored user record, a derived device id and
 * logout. LogoutServer undoes the push side by stopping the AutostartServer service, clearing
 * notifications and dropping the shared RemoteReceive socket client.
 */
package cn.quarelor.data_nantong;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.quarelor.data_nantong.model.AppContext;
import cn.quarelor.data_nantong.model.UserInfoObj;
import cn.quarelor.data_nantong.push.AutostartServer;
import cn.quarelor.data_nantong.push.RemoteReceive;
import cn.quarelor.data_nantong.service.ActionBarService;
import cn.quarelor.data_nantong.util.UtilsHelper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyApp extends Application {

	public static boolean IS_LOGIN = false;
	private static MyApp instance;
	public static Context mContext;
	public static String BASE_PATH;

	/**
	 * 开启推送服务Intent
	 */
	public static final String OPEN_SERVICE_INTENT = "android.intent.action.datanantong.openservice";
	public static boolean IS_FIRSTLOGIN = true;

	/**
	 * Holds app-level services by key; it is null until onCreate runs, so earlier lookups go to
	 * the platform.
	 */
	private Map<String, Object> serviceMap;

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialized first so that later database queries such as getCurrentUserInfo can run.
		ActiveAndroid.initialize(this);// activeandroid
		mContext = getApplicationContext();
		new UtilsHelper(mContext);
		AppContext.setContext(mContext);

		instance = this;

		serviceMap = new HashMap<String, Object>();
		// Only ActionBarService is registered, and getSystemService returns this same object for
		// its key.
		serviceMap.put(ActionBarService.ACTION_BAR_SERVICE, new ActionBarService(this));

		BASE_PATH = "/mnt/sdcard/Android/data/" + "cn.quarelor.data_nantong/data/";

		/**
		 * SDK初始化，名称取自Strings.xml中的app_name
		 */
		String TAG_NAME = getResources().getString(R.string.app_name);
		MyApplication.init(this, TAG_NAME);
	}

	public static DisplayMetrics getDispalyMetrics() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		// Reads mContext, so this works only after onCreate has set it.
		WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dMetrics);
		return dMetrics;
	}

	public static MyApp getInstance() {
		return instance;
	}

	/** Get the application context. */
	public static Context getContext() {
		return mContext;
	}

	/** Get the App Service object registered under serviceKey */
	@Override
	public Object getSystemService(String serviceKey) {
		// Keys missing from the map, and any key asked for before onCreate builds it, fall through
		// to the platform's lookup.
		if (serviceMap != null) {
			if (serviceMap.containsKey(serviceKey)) {
				return serviceMap.get(serviceKey);
			}
		} else {
			return super.getSystemService(serviceKey);
		}
		return super.getSystemService(serviceKey);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}

	/**
	 * 获取当前已登录的用户信息实体
	 */
	public static UserInfoObj getCurrentUserInfo() {
		// Expects at least one stored UserInfoObj row and returns the first; with no rows, get(0)
		// on the empty result throws.
		return (UserInfoObj) new Select().from(UserInfoObj.class).execute().get(0);
	}

	/**
	 * 退出客户端时,停止推送服务
	 */
	public static void LogoutServer() {
		IS_LOGIN = false;
		Intent in = new Intent(mContext, AutostartServer.class);
		mContext.stopService(in);// 停止服务

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
		mNotificationManager.cancelAll();// 停止通知消息

		// 断开socket连接
		try {
			if (RemoteReceive.client != null) {
				RemoteReceive.client.disconnect();
				// Cleared so that a later connection starts from a new client.
				RemoteReceive.client = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description:获取设备的唯一标识
	 * @param context
	 * @return String
	 */

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null result into the text "null", so hashCode below never
		// sees null.
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// The Android id's hash fills the high 64 bits, and the IMEI hash shifted into the upper
		// half forms the low 64 bits, so the same three values always give the same UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Reads and writes both lock on the MyApp class.
	 */
	public synchronized static boolean isIS_FIRSTLOGIN() {
		return IS_FIRSTLOGIN;
	}

	public synchronized static void setIS_FIRSTLOGIN(boolean iS_FIRSTLOGIN) {
		IS_FIRSTLOGIN = iS_FIRSTLOGIN;
	}

	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load during
        // startup.
        MultiDex.install(this);
    }
}
