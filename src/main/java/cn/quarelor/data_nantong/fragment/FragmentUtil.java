/*
 * Replaces whatever fragment sits in the main container with the given one, using slide
 * animations, and records the change on the back stack so that Back restores the previous
 * fragment.
 */
package cn.quarelor.data_nantong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.quarelor.data_yancheng.R;

/**
 * 碎片间跳转：新碎片放入界面容器并加入返回栈
 */
public class FragmentUtil {

    public static void navigateTo(FragmentManager manager, Fragment fragment, Bundle args) {
        // Null args leave any arguments the fragment already holds unchanged.
        if (args != null) {
            fragment.setArguments(args);
        }
        // The four animations are enter, exit, and then pop-enter and pop-exit, which play when
        // Back reverses this replace.
        manager.beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                        R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.layout_container_main, fragment)
                .addToBackStack(null)
                .commit();
    }
}
