/*
 * Shows a fixed about page: onCreateView inflates the about layout and fills its content text view
 * with a hard-coded multi-paragraph notice, while getActionBarConfigurer supplies a fixed title
 * plus a back label and icon for the left side.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quarelor.data_yancheng.R;

public class AboutFragment extends Fragment implements
        ActionBarConfigurer.ActionBarConfigurerFactory {

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        // A new anonymous configurer is built on each call, and its getString lookup needs the
        // fragment to be attached to an activity.
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                return "关于应用";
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.about, container, false);
        
        final TextView content = (TextView) view.findViewById(R.id.content);
        final String text = "    1.本软件提供的\"年度数据\"分三次更新，1月份根据统计快报更新，3月份根据《南通统计手册》更新，9月份根据《南通统计年鉴》更新。国内生产总值（GDP）数据分初步核算数和最终核实数，本软件将按照南通统计的发布进度及时更新。 "
                + "\n"
                + "    2.由于环比数据需要进行季节调整，前期的数据将有可能更改和修正，本软件将根据南通统计局的发布进行及时更新。"
                + "\n"
                + "    3.本软件数据均来源于南通统计局或其他政府部门公开发布数据，如数据存在不一致，以统计局及其他政府部门官方发布的最新数据为准"
                + "\n\n" + "    若有疑问，请拨打统计局电话。\n" + "    统计局电话： 0000-00000000"
                ;
        // The whole notice is one string joined with newlines, and the four-space prefixes indent
        // each paragraph.
        content.setText(text);
        return view;
    }
}
