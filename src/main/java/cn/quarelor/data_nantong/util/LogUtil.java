/*
 * Shared logging and toast helpers; every log line uses the tag hdr, and toasts use the
 * application context, so no activity is needed.
 */
package cn.quarelor.data_nantong.util;

import android.util.Log;
import android.widget.Toast;

import cn.quarelor.data_nantong.MyApp;

/**
 * 日志管理类
 *
 */
public class LogUtil {
    public static final String TAG = "hdr";

    public static void showDebugLog(String msg) {
        Log.d(TAG, msg);
    }
    public static void showErrorLog(String msg) {
        Log.e(TAG, msg);
    }
    public static void showToast(String info) {
        Toast.makeText(MyApp.getContext(), info, Toast.LENGTH_SHORT).show();
    }
}
