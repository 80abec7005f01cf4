/*
 * Holds process-wide static state: the current Context, a Fragment, the screen size in pixels and
 * a lazily built thread pool. setContext must run before getContext returns anything but null. It
 * also measures the default display and shuts down any existing pool, so the next getExecutor call
 * builds a fresh one.
 */
package cn.quarelor.data_nantong.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppContext {
	private static Context context;
	private static Fragment fragment;
	private static int screenWidth;
	private static int screenHeight;
	private static ExecutorService mExecutorService;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
		// 加载当前手机尺寸
		DisplayMetrics dMetrics = new DisplayMetrics();
		// Reads the default display's pixel size into screenWidth and screenHeight, replacing any
		// values set earlier through the setters.
		WindowManager mWm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dMetrics);
		AppContext.screenWidth = dMetrics.widthPixels;
		AppContext.screenHeight = dMetrics.heightPixels;
		// shutdown lets tasks already submitted finish but refuses new ones, so the reference is
		// cleared and getExecutor builds a new pool.
		if (mExecutorService != null) {
			mExecutorService.shutdown();
			mExecutorService = null;
		}
	}
	
	/**
	 * 获得线程池对象
	 */
	public static ExecutorService getExecutor(){
		// Created on first use with a fixed six threads, and created again after setContext has
		// dropped the old pool.
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(6);
		}
		return mExecutorService;
	}
	
	

	public static Fragment getFragment() {
		return fragment;
	}

	public static void setFragment(Fragment fragment) {
		AppContext.fragment = fragment;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		AppContext.screenHeight = screenHeight;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		AppContext.screenWidth = screenWidth;
	}

}
