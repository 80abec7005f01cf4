/*
 * Shows a fixed indicator-description text: onCreateView inflates the description layout and sets
 * its content text view to a hard-coded explanation, and the action bar gets a fixed title with a
 * back label and icon.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quarelor.data_yancheng.R;

public class DescFragment extends Fragment implements
        ActionBarConfigurer.ActionBarConfigurerFactory {

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        // The right side gives null text and drawable id 0, which is no valid resource.
        return new ActionBarConfigurer() {

            @Override
            public String getTitle() {
                return "指标说明";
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
        View view = inflater.inflate(R.layout.detail_desc, container, false);

        final TextView content = (TextView) view.findViewById(R.id.content);
        // The text is one numbered section: a heading line, then definitions of fixed-asset
        // investment and of funds in place, split by a newline.
        String text = "    1、主要指标解释\n" + "固定资产投资（不含农户）是以货币形式表现的在一定时期内完成的建造和购置固定资产的工作量以及与此有关的费用的总称。\n"
                + "    到位资金指固定资产投资单位在报告期内收到的，用于固定资产投资的各种货币资金，包括国家预算内资金、国家贷款，利用外资、自筹资金和其他资金"
         ;
        content.setText(text);
        return view;
    }
}
