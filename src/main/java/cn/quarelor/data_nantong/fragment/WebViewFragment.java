/*
 * Shows one web page whose address and title come from the fragment's arguments, and supplies the
 * action bar settings for this screen. Both keys are read from getArguments, so the fragment must
 * be given a Bundle with url and title before its view or its bar is built.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.quarelor.data_yancheng.R;

/**
 * 网页界面：参数 url 为网页地址，title 为标题
 */
public class WebViewFragment extends Fragment implements ActionBarConfigurer.ActionBarConfigurerFactory {

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                // Read each time the bar asks for it, so a missing title key gives a null title.
                return getArguments().getString("title");
            }

            @Override
            public String getRightText() {
                return null;
            }

            @Override
            public int getRightDrawableId() {
                return 0;
            }

            @Override
            public String getLeftText() {
                return getString(R.string.back);
            }

            @Override
            public int getLeftDrawableId() {
                return R.drawable.btn_top;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_layout, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // JavaScript is turned on so that pages which need scripts work.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // Loads once for each view creation, so returning from the back stack loads the page
        // again.
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }
}
