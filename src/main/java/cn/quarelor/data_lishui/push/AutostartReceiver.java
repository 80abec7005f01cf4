/*
 * Starts AutostartServer whenever a broadcast it is registered for arrives, ignoring the intent's
 * action and extras.
 */
package cn.quarelor.data_lishui.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.quarelor.data_nantong.push.AutostartServer;

/**
 *  接收到广播后启动AutostartServer
 */
public class AutostartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //接收到广播直接打开Service
        Intent i = new Intent(context, AutostartServer.class);
        context.startService(i);
    }
}
