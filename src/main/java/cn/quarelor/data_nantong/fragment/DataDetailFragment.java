/*
 * Shows a bundled chart page inside a Cordova web view. onCreate reads the arguments and maps each
 * subject title to an asset URL, choosing one of two page sets by the int type argument.
 * onCreateView initialises the web view with this fragment as its Cordova interface and loads the
 * subject's page, and onDestroy tears the web view down.
 */
package cn.quarelor.data_nantong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class DataDetailFragment extends Fragment implements
        ActionBarConfigurer.ActionBarConfigurerFactory, View.OnClickListener, CordovaInterface {

    /**
     * Captured in onCreate and read by the title getter, onCreate and onCreateView, so the
     * fragment must be created with arguments holding type, title and subject.
     */
    private Bundle argument;

    private CordovaWebView webView;

    // Subject title -> local chart page
    private Map<String, String> map;

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {

            @Override
            public String getTitle() {
                // The title is whatever string the caller passed under the title key; a missing
                // key gives null.
                return argument.getString("title");
            }

            @Override
            public String getRightText() {
                return getString(R.string.fav);
            }

            @Override
            public int getRightDrawableId() {
                return 0;
            }

            @Override
            public String getLeftText() {
                // Back text, icon and layout come from cn.quarelor.data_yancheng.R, while the
                // webview id and fav string come from the imported R; each must define its own.
                return getString(cn.quarelor.data_yancheng.R.string.back);
            }

            @Override
            public int getLeftDrawableId() {
                return cn.quarelor.data_yancheng.R.drawable.btn_top;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        argument = getArguments();
        map = new HashMap<String, String>();
        // Bundle.getInt returns 0 for a missing key, so an absent type picks the first set. For
        // example, type 0 with subject 第二产业 loads _gdp2.html, while any other type loads
        // gdp2.html; the industrial profit entry maps to gy.html either way.
        if (argument.getInt("type") == 0) {
            map.put("国内生产总值", "file:///android_asset/nttj/_gdp.html");
            map.put("第一产业", "file:///android_asset/nttj/_gdp1.html");
            map.put("第二产业", "file:///android_asset/nttj/_gdp2.html");
            map.put("第三产业", "file:///android_asset/nttj/_gdp3.html");
            map.put("规模以上企业工业利润", "file:///android_asset/nttj/gy.html");
        } else {
            map.put("国内生产总值", "file:///android_asset/nttj/gdp.html");
            map.put("第一产业", "file:///android_asset/nttj/gdp1.html");
            map.put("第二产业", "file:///android_asset/nttj/gdp2.html");
            map.put("第三产业", "file:///android_asset/nttj/gdp3.html");
            map.put("规模以上企业工业利润", "file:///android_asset/nttj/gy.html");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(cn.quarelor.data_yancheng.R.layout.data_detail, container, false);
        webView = (CordovaWebView) view.findViewById(R.id.webview);

        Config.init(getActivity());
        // This fragment is the view's Cordova interface, so the view is set up with it here.
        webView.init(this, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView),
                Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
        // The subject argument must equal one of the five map keys exactly, since the URL is
        // looked up by that title.
        webView.loadUrl(map.get(argument.get("subject")));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Opens the indicator description screen through the shared navigation helper, passing
        // null as the third argument.
        FragmentUtil.navigateTo(getFragmentManager(), new DescFragment(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset let destroy run at most once, even when no view was ever
        // created.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The Cordova callbacks for activity results and messages are no-ops here: no plugin result
     * callback is stored and onMessage returns null.
     */
    @Override
    public void setActivityResultCallback(CordovaPlugin arg0) {
    }

    @Override
    public void startActivityForResult(CordovaPlugin arg0, Intent arg1,
            int arg2) {

    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones; Cordova receives it
     * through getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public Object onMessage(String arg0, Object arg1) {
        return null;
    }
}
