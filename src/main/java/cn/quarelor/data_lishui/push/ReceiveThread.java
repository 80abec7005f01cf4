/*
 * Opens a socket.io connection to a push server when run, on whatever thread executes it. Each
 * publicmsg event becomes a system notification whose text is the data field of the first argument
 * and which opens InitActivity when tapped. The client sits in a static field shared by all
 * instances. After an error the handler waits five seconds and connects again. Only the context
 * constructor supplies the context the notification path needs.
 */
package cn.quarelor.data_lishui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.util.CommUtil;
import cn.quarelor.data_nantong.socket.SocketIOClient;
import cn.quarelor.data_yancheng.R;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来实现消息推送的类。
 */
public class ReceiveThread implements Runnable {
	private static String TAG = "socket.io.print";// 用于打印收到的信息
	/** 接收消息的服务器地址 */
	private String SERVERURL = System.getProperty("lishui.push.server", "http://203.0.113.10:8080");
	private Context context;
	public ReceiveThread() {
	}
	/** 构造方法，给context赋值 */
	public ReceiveThread(Context context) {
		this.context = context;
	}
	/**
	 * Static, so each run replaces the client for every instance, and onError reconnects whichever
	 * client is stored here at that moment.
	 */
	public static SocketIOClient client;

	@Override
	public void run() {
		client = new SocketIOClient(
				URI.create(SERVERURL),
				new SocketIOClient.Handler() {
					/** client在连接成功后触发该方法 */
					@Override
					public void onConnect() {
						System.out.println("\u951f\u65a4\u62f7\u5353\u951f\u65a4\u62f7\u951f\u63a5\u7889\u62f7\u951f\u65a4\u62f7");
					}
					/** 当监听的消息被系统推送过来的时候会触发该方法 */
					@Override
					public void on(String event, JSONArray arguments) {
						Log.d(TAG, String.format("Got event %s: %s", event,
								arguments.toString()));// 打印收到的消息的主要数据

						try {
							// Events with any other name are only logged.
							if (event.equals("publicmsg")) {// 判断消息是否消息推送系统中的消息
								// 从jsonArr中解析出消息。
								String string = null;
								// An empty array, or a first element without a data string, leaves
								// the text null, but the notification is still posted.
								if (arguments.length() > 0) {
									try {
										JSONObject jsonObject = arguments
												.getJSONObject(0);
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
								Notification notification = new Notification(
										icon, tickerText, when);
								CharSequence contentTitle = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6c34";
								CharSequence contentText = string;

								Intent notificationIntent = new Intent(
										context,
										InitActivity.class);
								// Request code 0 with no flags, so repeated messages get the same
								// pending intent for InitActivity.
								PendingIntent contentIntent = PendingIntent
										.getActivity(context, 0,
												notificationIntent, 0);

								// Title, text and tap action are filled in before the notify call
								// below, which always uses id 0, so each new message replaces the
								// previous notification instead of adding another.
								CommUtil.setLatestEventInfo(notification, context,
										contentTitle, contentText,
										contentIntent);
								// 执行通知（参数1对于程序中每一条通知都是独一的.）
								mNotificationManager.notify(0, notification);
							}
						} catch (Exception e) {
							// Any failure here is printed and swallowed, so one bad message does
							// not end the handler.
							e.printStackTrace();
						}
					}
					@Override
					public void onDisconnect(int code, String reason) {
						Log.d(TAG, String.format(
								"Disconnected! Code: %d Reason: %s", code,
								reason));
					}
					@Override
					public void onError(Exception error) {
						Log.e(TAG, "Error!", error);
						try {
							// The five-second wait blocks the callback's thread; an interrupt cuts
							// the wait short but the reconnect still happens.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						client.connect();       
					}
				});
		client.connect();
	}

}
