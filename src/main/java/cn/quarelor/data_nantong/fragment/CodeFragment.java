/*
 * Shows a static screen inflated from the code layout with no logic of its own; its action bar
 * title comes from the code string resource and its left side from the back string and top-button
 * drawable.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quarelor.data_yancheng.R;

public class CodeFragment extends Fragment implements
        ActionBarConfigurer.ActionBarConfigurerFactory {

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {

            @Override
            public String getTitle() {
                // Read through the fragment's resources, so the title lookup requires the fragment
                // to be attached.
                return getString(R.string.code);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Nothing in the view is bound, so all content lives in the layout.
        View view = inflater
                .inflate(R.layout.activity_code, container, false);
        return view;
    }
}
