/*
 * Manages one shared socket.io connection to the push server and shows a notification that opens
 * InitActivity for each "publicmsg" event. run creates and connects the static client once and
 * sets MyApp.IS_LOGIN, which the handler checks before every reconnect; disConnect closes the
 * client. After an error or a disconnect, the handler waits one minute and reconnects only while
 * IS_LOGIN is still true.
 */
package cn.quarelor.data_nantong.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.socket.SocketIOClient;
import cn.quarelor.data_nantong.util.CommUtil;
import cn.quarelor.data_yancheng.R;

import java.io.IOException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteReceive {
    private static final String TAG = "RemoteReceive";
    public static SocketIOClient client;
    /**
     * Static flag shared by all instances: true after onConnect, false after an error, a
     * disconnect or disConnect; the constructor resets it through the instance.
     */
    private static boolean isConnect;
    /**
     * Null with the no-argument constructor, which makes "publicmsg" handling throw at
     * getSystemService; the exception is caught and printed.
     */
    private Context context;
    public static final String SERVER_URL = System.getProperty("push.server", "http://push.example:8080");

    public RemoteReceive(final Context context) {
        this.context = context;
        this.isConnect = false;
    }

    public RemoteReceive() {

    }

    /**
     * Requires run to have created the client first; with a null client the call throws
     * NullPointerException, which the IOException catch does not handle.
     */
    public void disConnect() {
        try {
            client.disconnect();
            isConnect = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        // Once a client exists, later calls from any instance neither replace it nor reconnect it,
        // even if it has been disconnected.
        if (client == null) {
            Log.d(TAG, "run");
            MyApp.IS_LOGIN = true;
            client = new SocketIOClient(URI.create(SERVER_URL), handler);
            client.connect();
        }

    }

    /**
     * Initialized with each instance before the constructor body runs, so run always has a handler
     * to pass.
     */
    SocketIOClient.Handler handler = new SocketIOClient.Handler() {
        @Override
        public void onError(Exception error) {
            Log.e(TAG, "Error!", error);
            isConnect = false;
            try {
                // 1000 * 60 is 60000 ms, one minute, during which the callback's thread is
                // blocked.
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                Log.e(TAG, "" + e);
            }
            if (MyApp.IS_LOGIN) {
                client.connect();
            }
        }

        @Override
        public void onDisconnect(int code, String reason) {
            Log.d(TAG, "On Disconnect");
            isConnect = false;
            try {
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                Log.e(TAG, "" + e);
            }
            // Setting MyApp.IS_LOGIN to false stops this retry loop; otherwise every disconnect
            // leads to another connect after the pause.
            if (MyApp.IS_LOGIN) {
                client.connect();
            }

        }

        @Override
        public void onConnect() {
            Log.d(TAG, "On Connect");
            isConnect = true;

        }

        @Override
        public void on(String event, JSONArray arguments) {
            Log.d(TAG, String.format("Got event %s: %s", event,
                    arguments.toString()));
            try {
                if (event.equals("publicmsg")) {
                    String data = null;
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
                    CharSequence tickerText = "数据盐城";
                    long when = System.currentTimeMillis();
                    Notification notification = new Notification(icon,
                            tickerText, when);
                    Context context = RemoteReceive.this.context;
                    CharSequence contentTitle = "数据盐城";
                    CharSequence contentText = data;
                    Intent notificationIntent = new Intent(
                            RemoteReceive.this.context, InitActivity.class);
                    PendingIntent contentIntent = PendingIntent
                            .getActivity(RemoteReceive.this.context, 0,
                                    notificationIntent, 0);
                    CommUtil.setLatestEventInfo(notification, context, contentTitle,
                            contentText, contentIntent);
                    // Fixed id 0 means a new message replaces the one currently shown.
                    mNotificationManager.notify(0, notification);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
