/*
 * Hosts a ViewPager whose pages come from a FragmentAdapter built on this fragment's manager,
 * shown under a fixed action bar title. The adapter is made once in onCreate and attached each
 * time a view is created.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.R;
import cn.quarelor.data_nantong.adapter.FragmentAdapter;

public class PagerFragment extends Fragment implements ActionBarConfigurer.ActionBarConfigurerFactory{
    FragmentAdapter adapter;

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                return "viewpage哟!";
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
                return null;
            }

            @Override
            public int getLeftDrawableId() {
                return 0;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so every view built by onCreateView reuses this same
        // adapter.
        adapter = new FragmentAdapter(getFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the cn.com.quarelor.word resources, while the pager id is looked
        // up in cn.quarelor.data_yancheng.R.
        View view = inflater.inflate(R.layout.main, container, false);
        ViewPager mPager = (ViewPager) view.findViewById(cn.quarelor.data_yancheng.R.id.pageView);
        mPager.setAdapter(adapter);
        return view;
    }
}
