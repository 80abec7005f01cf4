package cn.quarelor.data_nantong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.quarelor.data_nantong.fragment.AboutFragment;
import cn.quarelor.data_nantong.fragment.DescFragment;

/**
 * 翻页显示的说明页：指标说明和关于
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new DescFragment() : new AboutFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
