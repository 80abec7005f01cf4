/*
 * Static holder for state shared across the app: the context, display metrics, a lazily built
 * thread pool, a map of per-step handler details, the list of open activities, and reader layout
 * values that the page adapters write. init must run first, because it stores the context,
 * measures the default display, creates the handler map and copies an error image out of the
 * assets. Activities register through addActivity and removeActivity, and exit finishes all of
 * them.
 */
package cn.com.quarelor.word.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.view.ReaderView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 将一些常用的或者共享的变量定义在这里
 */
public class MyApplication {

    // 手写板的范围大小
    private static PointF pointF;
    private static PointF screenPointF;

    private static Typeface fontFace;

    // 该键值对包含了所有的执行者
    private static Map<String, String> handlerPerson;

    // 该静态变量用于定义一个应用的名称
    private static String appName;

    private static Bundle parentBundle;

    private static Bundle processParentBundle;

    // 上下左右查看模式
    private static ReaderView.Mode mMode;

    private static boolean isChanged;

    /**
     * Open activities in registration order; the list is created on the first add, and
     * removeActivity and exit skip it while it is still null.
     */
    private static List<Activity> mList;

    // 上下间距
    private static int paddingTop;

    private static DisplayMetrics dMetrics;

    /**
     * Null until getExecutor first runs, and set back to null by init and shutDown, so the next
     * getExecutor call builds a new pool.
     */
    private static ExecutorService mExecutorService;

    private static Context context;

    /**
     * 初始化一些全局变量
     * 
     * @param mContext
     *            全局的上下文
     * @param appName
     *            应用的名称
     */
    public static void init(Context mContext, String appName) {
        MyApplication.appName = appName;
        context = mContext;
        // getMetrics fills this object in place, so getDispalyMetrics reports the default display
        // as it was measured when init ran.
        dMetrics = new DisplayMetrics();
        // Each init call replaces the map, which drops any handler entries set earlier.
        handlerPerson = new HashMap<String, String>();
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dMetrics);

        // On a repeated init the old pool is shut down; shutdown lets tasks already submitted
        // finish but refuses new ones.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }

        // The asset image is copied under the attachment temp path, and its absolute path is given
        // to ToolBox as the error picture path.
        File errorPic = FileUtil.getFileFromAsset(context,
                TrueManager.getAttachTempPath(), "error_pic.jpg");
        ToolBox.getInstance().setErrorPicPath(errorPic.getAbsolutePath());
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getAppResource() {
        return context.getResources();
    }

    public static DisplayMetrics getDispalyMetrics() {
        return dMetrics;
    }

    /**
     * 应用级别共享的线程池
     */
    public static ExecutorService getExecutor() {
        if (mExecutorService == null) {
            // Built on first use with 15 threads; later calls return the same pool until shutDown
            // or init clears it.
            mExecutorService = Executors.newFixedThreadPool(15);
        }
        return mExecutorService;
    }

    public static void shutDown() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    /**
     * 设置每一步的处理人，公司名称，岗位
     */
    public static void setHandlerPerson(String key, String value) {
        // Needs init to have run, since the map is created there; an existing key is overwritten.
        handlerPerson.put(key, value);
    }

    /**
     * 获取当前步骤的处理人，公司，岗位信息
     */
    public static Map<String, String> getCurrentHandler() {
        // Returns the live map, so entries the caller changes are the ones exit checks.
        return handlerPerson;
    }

    /**
     * 添加activity 到集合
     */
    public static void addActivity(Activity act) {
        if (mList == null) {
            mList = new LinkedList<Activity>();
        }
        mList.add(act);
    }

    /**
     * 从集合移除activity
     */
    public static void removeActivity(Activity act) {
        if (mList != null) {
            mList.remove(act);
        }
    }

    /**
     * 退出应用时关闭所有activity
     */
    public static boolean exit() {
        // The result is false only when "relation" maps to "0"; any other value or a missing key
        // gives true, and the activities are finished in every case.
        boolean flag = true;
        if (handlerPerson.containsKey("relation")
                && "0".equals(handlerPerson.get("relation"))) {
            flag = false;
        }
        try {
            if (mList != null) {
                for (Activity activity : mList) {
                    if (activity != null) {
                        activity.finish();
                        System.gc();
                    }
                }
                // Cleared only after the loop completes; if an exception is thrown midway it is
                // printed and the list keeps all its entries.
                mList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static PointF getPointF() {
        return pointF;
    }

    public static void setPointF(PointF pointF) {
        MyApplication.pointF = pointF;
    }

    public static int getPaddingTop() {
        return paddingTop;
    }

    public static void setPaddingTop(int paddingTop) {
        MyApplication.paddingTop = paddingTop;
    }

    public static Bundle getParentBundle() {
        return parentBundle;
    }

    public static void setParentBundle(Bundle parentBundle) {
        MyApplication.parentBundle = parentBundle;
    }

    public static Bundle getProcessParentBundle() {
        return processParentBundle;
    }

    public static void setProcessParentBundle(Bundle processParentBundle) {
        MyApplication.processParentBundle = processParentBundle;
    }

    public static ReaderView.Mode getmMode() {
        return mMode;
    }

    public static void setmMode(ReaderView.Mode mMode) {
        MyApplication.mMode = mMode;
    }

    public static PointF getScreenPointF() {
        return screenPointF;
    }

    public static void setScreenPointF(PointF screenPointF) {
        MyApplication.screenPointF = screenPointF;
    }

    public static Typeface getFontFace() {
        return fontFace;
    }

    public static boolean isChanged() {
        return isChanged;
    }

    public static void setChanged(boolean isChanged) {
        MyApplication.isChanged = isChanged;
    }

    public static String getAppName() {
        return appName;
    }
}
