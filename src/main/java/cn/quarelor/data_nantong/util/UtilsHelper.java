/*
 * Static helpers for network state, input checks and time strings. haveInternet depends on a
 * Context stored by the constructor, so an instance must be created before that method is called.
 * Times are read and written in one fixed pattern with the China locale.
 */
package cn.quarelor.data_nantong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 工具类：网络状态、输入检查、时间
 */
public class UtilsHelper {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    /**
     * Set by every construction, so the newest instance's Context wins.
     */
    private static Context context;

    public UtilsHelper(Context context) {
        UtilsHelper.context = context;
    }

    /**
     * 是否有可用的网络
     */
    public static boolean haveInternet() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Covers a missing ConnectivityManager and having no active network, and both return
        // false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 字符串是否含有汉字
     */
    public static boolean isStringContainsChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * 字符串是否不含空格和分号
     */
    public static boolean isNormalString(String str) {
        // Null returns false, and an empty string passes.
        return str != null && !str.contains(" ") && !str.contains(";");
    }

    public static String getNowTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * 两个时间相隔的小时数
     */
    public static long getIntervalTime(String oldTime, String nowTime) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        try {
            // Integer division truncates, so times 2 h 59 min apart give 2. If nowTime is earlier
            // than oldTime, the result is negative.
            return (format.parse(nowTime).getTime() - format.parse(oldTime).getTime()) / (60 * 60 * 1000);
        } catch (ParseException e) {
            // Either string failing to parse gives Long.MAX_VALUE, which is larger than any real
            // gap.
            return Long.MAX_VALUE;
        }
    }
}
