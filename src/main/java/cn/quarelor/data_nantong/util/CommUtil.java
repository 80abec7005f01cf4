/*
 * Schedules a one-off notification ten seconds after the call; tapping it opens
 * ArbitraryFragmentActivity with extras naming the fragment to show. showExpiredNotification
 * builds the notification on the Timer's background thread and passes the title, text and tap
 * intent to setLatestEventInfo, which writes them into the notification's extras.
 */
package cn.quarelor.data_nantong.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.activity.ArbitraryFragmentActivity;
import cn.quarelor.data_yancheng.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommUtil {

	
	/**
     * 显示更新的通知
     * @param context
     * @param expiredDate
     */
    public static void showExpiredNotification(final Context context, int expiredDate) {
        //10秒后发出通知，点击后打开关注页面
        Timer expiredTimer = new Timer();
        // The task runs once, on the Timer's own thread, after 10000 ms, while the caller returns
        // at once.
        expiredTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Notification notification = new Notification();
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.icon = R.drawable.icon;
                notification.defaults = Notification.DEFAULT_ALL;
				notification.when = System.currentTimeMillis();
				// The activity gets an empty bundle and the fragment named by a plain string, so
				// renaming that fragment class will not update this value.
				Intent notificationIntent = new Intent(context, ArbitraryFragmentActivity.class);
                Bundle bundle = new Bundle();
                notificationIntent.putExtra("cn.com.quarelor.pro.ui.activity.ArbitraryFragmentActivity.EXTRAS_BUNDLE", bundle);
                notificationIntent.putExtra("cn.com.quarelor.pro.ui.activity.ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME", "cn.quarelor.data_nantong.fragment.AttentionFragment");
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                setLatestEventInfo(notification, context, "最新发了一条南通市工业增加值。", "点击查看", pIntent);
                NotificationManager mNotifMan = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id of 0 means each new notification replaces the previous one instead of
                // stacking.
                mNotifMan.notify(0, notification);
                
                // Cancelling the timer from inside its only task ends the timer thread once this
                // run returns; without it the thread would stay alive.
                expiredTimer.cancel();
            }
        }, 10000);        
    }

    /**
     * 设置通知的标题、内容和点击后的意图(代替平台已移除的 Notification.setLatestEventInfo)
     */
    public static void setLatestEventInfo(Notification notification, Context context, CharSequence title,
                                          CharSequence text, PendingIntent intent) {
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        notification.contentIntent = intent;
    }
}
