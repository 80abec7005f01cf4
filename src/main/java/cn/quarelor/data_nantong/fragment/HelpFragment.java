/*
 * Builds a five-step help list: onCreateView inflates the help layout, creates one HelpObj per
 * step with a drawable id and description, and hands them to a HelpAdapter set on the layout's
 * list view. The action bar gets a fixed title plus a back label and icon.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.quarelor.data_nantong.adapter.HelpAdapter;
import cn.quarelor.data_nantong.model.HelpObj;
import cn.quarelor.data_yancheng.R;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment implements
        ActionBarConfigurer.ActionBarConfigurerFactory {

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        // A fresh configurer is built per call, and getString on the left side requires the
        // fragment to be attached.
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                return "应用帮助";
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
        View view = inflater.inflate(R.layout.activity_help, container, false);
        ListView lv = (ListView) view.findViewById(R.id.lv_help);
        // The adapter and items are rebuilt each time the view is created, so nothing is kept
        // across view recreation.
        HelpAdapter adapter = new HelpAdapter(getActivity());
        List<HelpObj> list = new ArrayList<HelpObj>();
        // Each step pairs an illustration drawable with its text; the numbers in the text are
        // written by hand and must match the order the items are added.
        HelpObj helpone = new HelpObj();
        helpone.setImageId(R.drawable.help_one);
        helpone.setDesc("    1.本软件打开后进入欢迎页");

        HelpObj helptwo = new HelpObj();
        helptwo.setImageId(R.drawable.help_two);
        helptwo.setDesc("    2.欢迎页加载后进入应用，点击底部切换卡\"年度数据\"或\"进度数据\"可查看相应的地区、类别、指标、指标详情数据；在搜索框中输入关键字后点击右边的搜索按钮可查看相关的指标搜索结果；在指标详情界面中点击右上角\"收藏\"按钮可将当前指标收藏至\"我的收藏\"中。");

        HelpObj helpthree = new HelpObj();
        helpthree.setImageId(R.drawable.help_three);
        helpthree.setDesc("    3.点击底部切换卡\"我的收藏\"可查看所有的收藏数据，在该界面中点击列表可查看相应的指标详情；在该界面中，点击右上角\"编辑\"按钮可对收藏的指标进行删除；在该界面的搜索框中输入关键字后会自动检索出指标搜索结果。");

        HelpObj helpfour = new HelpObj();
        helpfour.setImageId(R.drawable.help_four);
        helpfour.setDesc("    4.点击底部切换卡\"我的数据\"，若应用中没有账号信息则会弹出登录对话框，输入账号后点击登录按钮成功登录后自动获取\"我的数据\"，"
                + "若获取到的数据为空，则界面中会出现\"无数据哦\"的提示。");

        HelpObj helpfive = new HelpObj();
        helpfive.setImageId(R.drawable.help_five);
        helpfive.setDesc("    5.点击底部切换卡\"设置\"进入设置界面，在该界面中可实现查看技术支持，查看应用介绍、应用帮助以及退出当前账号功能。");

        // The add order sets the list order passed to the adapter; the steps cover the welcome
        // page, the data tabs, favourites, the my-data login and settings.
        list.add(helpone);
        list.add(helptwo);
        list.add(helpthree);
        list.add(helpfour);
        list.add(helpfive);

        adapter.initData(list);
        lv.setAdapter(adapter);
        return view;
    }

}
