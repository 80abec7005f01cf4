/*
 * Stores, in one private SharedPreferences file, when offline data was last downloaded and whether
 * that download succeeded. needToUpdate compares the stored time with the current time, so it only
 * returns false after putUpdateTime has been called following a download.
 */
package cn.quarelor.data_nantong.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.util.UtilsHelper;

/**
 * 记录离线下载是否成功
 * 
 */

public class DownloadOfflineSharePreference {
	private final static String SHARE_NAME = "DownloadOfflineSharePreference";
	private final static String KEY_TIME = "update_time";
	private final static String KEY_SUCCESS = "update_success";
	/**
	 * Threshold checked against UtilsHelper.getIntervalTime. An interval exactly equal to it does
	 * not yet trigger an update.
	 */
	private final static int UPDATE_PERIOD = 24;

	/**
	 * 存储更新的时间
	 */
	public static boolean putUpdateTime() {
		SharedPreferences sp = MyApp.getContext().getSharedPreferences(
				SHARE_NAME, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(KEY_TIME, UtilsHelper.getNowTime());

		// commit writes synchronously and returns false if the write failed; that result is passed
		// back to the caller.
		return edit.commit();
	}

	/**
	 * 判断是否需要更新数据
	 */
	public static boolean needToUpdate() {
		SharedPreferences sp = MyApp.getContext().getSharedPreferences(
				SHARE_NAME, Context.MODE_PRIVATE);
		String oldTime = sp.getString(KEY_TIME, "");
		// A time that was never stored reads back as the empty default, which always forces an
		// update.
		return TextUtils.isEmpty(oldTime)
				|| UtilsHelper.getIntervalTime(oldTime, UtilsHelper.getNowTime()) > UPDATE_PERIOD;
	}

	/**
	 * 获得已更新的时间
	 */
	public static String getUpdateTime() {
		SharedPreferences sp = MyApp.getContext().getSharedPreferences(
				SHARE_NAME, Context.MODE_PRIVATE);
		// If putUpdateTime was never called, the readable placeholder is returned instead of a
		// time, so callers can display the result directly.
		String oldTime = sp.getString(KEY_TIME, "无离线数据");

		return oldTime;
	}

	/**
	 * 下载是否成功
	 * 
	 */
	public static boolean putIsSuccess(boolean isSuccess) {
		SharedPreferences sp = MyApp.getContext().getSharedPreferences(
				SHARE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(KEY_SUCCESS, isSuccess);
		return editor.commit();
	}

	public static boolean getIsSuccess() {
		SharedPreferences sp = MyApp.getContext().getSharedPreferences(
				SHARE_NAME, Context.MODE_PRIVATE);
		// Defaults to false when no result has been stored.
		boolean success = sp.getBoolean(KEY_SUCCESS, false);
		return success;
	}

}
