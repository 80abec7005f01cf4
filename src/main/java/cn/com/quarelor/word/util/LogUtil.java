package cn.com.quarelor.word.util;

import android.util.Log;

/**
 * SDK 的日志：在应用的日志类上加上带标签的 d 和 e
 */
public class LogUtil extends cn.quarelor.data_nantong.util.LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
