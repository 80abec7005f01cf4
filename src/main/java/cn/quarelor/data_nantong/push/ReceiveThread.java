/*
 * Runnable that connects a socket.io client to the push server and turns each "publicmsg" event
 * into a status-bar notification that opens InitActivity. run builds the client with an anonymous
 * handler and connects it. The handler's callbacks then use the context passed to the constructor
 * and the static client field. An error leads to a five-second pause and a reconnect, while a
 * disconnect is only logged.
 */
package cn.quarelor.data_nantong.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.socket.SocketIOClient;
import cn.quarelor.data_nantong.util.CommUtil;
import cn.quarelor.data_yancheng.R;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveThread implements Runnable {
    /**
     * Static, so it holds the client made by the most recent run call across all instances;
     * onError reconnects whatever this field holds at that moment.
     */
    public static SocketIOClient client;
    private static String TAG = "socket.io.print";
    /**
     * Null when built with the no-argument constructor; a "publicmsg" event then fails at
     * getSystemService, and the outer catch prints the exception.
     */
    private Context context;
    /**
     * Read from the "push.server" system property when the instance is created, falling back to
     * the literal default.
     */
    private String SERVERURL = System.getProperty("push.server", "http://push.example:8080");

    public ReceiveThread() {

    }

    public ReceiveThread(Context cxt) {
        context = cxt;
    }

    public void run() {
        client = new SocketIOClient(URI.create(SERVERURL),
                new SocketIOClient.Handler() {
                    public void onConnect() {

                    }

                    public void on(String event, JSONArray arguments) {

                        Log.d(TAG, String.format("Got event %s: %s", event,
                                arguments.toString()));
                        try {
                            if (event.equals("publicmsg")) {
                                String data = null;
                                // data stays null when the event has no arguments or the first
                                // argument lacks a "data" string, and the notification is still
                                // posted with null content text.
                                if (arguments.length() > 0) {
                                    try {
                                        JSONObject jsonObject = arguments.getJSONObject(0);
                                        data = jsonObject.getString("data");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                NotificationManager mNotificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                int icon = R.drawable.icon;
                                CharSequence tickerText = "数据南通";
                                long when = System.currentTimeMillis();
                                Notification notification = new Notification(icon,
                                        tickerText, when);
                                Context context = ReceiveThread.this.context;
                                CharSequence contentTitle = "数据南通";
                                CharSequence contentText = data;
                                Intent notificationIntent = new Intent(
                                        ReceiveThread.this.context, InitActivity.class);
                                PendingIntent contentIntent = PendingIntent
                                        .getActivity(ReceiveThread.this.context, 0,
                                                notificationIntent, 0);
                                CommUtil.setLatestEventInfo(notification, context, contentTitle,
                                        contentText, contentIntent);
                                // Fixed id 0, so each new message replaces the previous
                                // notification instead of stacking.
                                mNotificationManager.notify(0, notification);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    public void onDisconnect(int code, String reason) {
                        Log.d(TAG, String.format(
                                "Disconnected! Code: %d Reason: %s", code, reason));
                    }

                    public void onError(Exception error) {
                        Log.e(TAG, "Error!", error);
                        try {
                            // Blocks the calling thread for 5000 ms before reconnecting.
                            Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        client.connect();
                    }
                });
        client.connect();
    }

}
