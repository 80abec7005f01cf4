/*
 * Keeps one static socket.io client to the push server and turns publicmsg events into a
 * notification that opens InitActivity. run creates and connects the client only if none exists
 * yet, and sets MyApp.IS_LOGIN. After a disconnect the handler waits a minute, and after an error
 * six seconds, and it reconnects only while IS_LOGIN is still true. The static isConnect flag
 * follows the connection state.
 */
package cn.quarelor.data_lishui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.util.CommUtil;
import cn.quarelor.data_nantong.socket.SocketIOClient;
import cn.quarelor.data_yancheng.R;

import java.io.IOException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteReceive {
	private static final String TAG = "RemoteReceive";
	public static final String SERVER_URL = System.getProperty("lishui.push.server", "http://203.0.113.10:8080");
	public static SocketIOClient client;
	private Context context;
	/**
	 * Static and shared by all instances; each context constructor resets it to false even while a
	 * live client exists.
	 */
	private static boolean isConnect;

	public RemoteReceive(Context context) {
		this.context = context;
		isConnect=false;
	}

	public RemoteReceive() {

	}

	/**
	 * Needs run to have created the client first; isConnect is cleared only when disconnect
	 * returns without an IOException.
	 */
	public void disConnect() {
		try {
			client.disconnect();
			isConnect = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null check makes repeated calls do nothing while a client exists, so the first instance
	 * to run supplies the handler and context used for all later events.
	 */
	public void run() {
		if (client == null) {
			Log.d(TAG, "run");
			// Setting this flag is what lets the handler reconnect automatically after disconnects
			// and errors.
			MyApp.IS_LOGIN = true;
			client = new SocketIOClient(URI.create(SERVER_URL), handler);
			client.connect();
		}
	}

	/**
	 * An instance field, so its callbacks use this instance's context and post notifications
	 * through it.
	 */
	SocketIOClient.Handler handler = new SocketIOClient.Handler() {
		/** client在连接成功后触发该方法 */
		@Override
		public void onConnect() {
			System.out.println("RemoteReceive   onconnect") ;
			Log.d(TAG, "On Connect");
			isConnect = true;
		}

		/**
		 * 当监听的消息被系统推送过来的时候会触发该方法
		 */
		
		@Override
		public void on(String event, JSONArray arguments) {
			System.out.println("RemoteReceive   on") ;
			Log.d(TAG, String.format("Got event %s: %s", event,
					arguments.toString()));

			try {
				if (event.equals("publicmsg")) {
					// 从jsonArr中解析出消息。
					String string = null;
					// An empty array, or a failed lookup of data, leaves the text null, yet the
					// notification is still shown.
					if (arguments.length() > 0) {
						try {
							JSONObject jsonObject = arguments.getJSONObject(0);
							string = jsonObject.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// 调用系统通知对象
					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					int icon = R.drawable.icon;
					CharSequence tickerText = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6c34";
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon,
							tickerText, when);
					CharSequence contentTitle = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6c34";
					CharSequence contentText = string;

					Intent notificationIntent = new Intent(context,
							InitActivity.class);
					// Request code 0 with no flags, so every message reuses the same pending
					// intent for InitActivity.
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, notificationIntent, 0);

					// The notify call below always uses id 0, so each message replaces the one
					// shown before it.
					CommUtil.setLatestEventInfo(notification, context, contentTitle,
							contentText, contentIntent);
					// 执行通知（参数1对于程序中每一条通知都是独一的.）
					mNotificationManager.notify(0, notification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnect(int code, String reason) {
			System.out.println("RemoteReceive   ondisconnect") ;
			Log.d(TAG, "On Disconnect");
			isConnect = false;
			try {
				// The one-minute wait blocks the callback's thread; if IS_LOGIN has been cleared
				// by the time it ends, no retry is made and the client stays disconnected.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				Log.e(TAG, "" + e);
			}
			if (MyApp.IS_LOGIN) {
				client.connect();
			}
		}

		@Override
		public void onError(Exception error) {
			System.out.println("RemoteReceive   onerror") ;
			Log.e(TAG, "Error!", error);
			isConnect = false;
			try {
				// Uses a six-second wait, shorter than the one after a disconnect, before the same
				// IS_LOGIN-gated reconnect.
				Thread.sleep(6000);
			} catch (InterruptedException e1) {
				Log.e(TAG, "" + e1);
			}
			if (MyApp.IS_LOGIN) {
				client.connect();
			}
		}
	};

}
