/*
 * Callbacks for the floating toolbar opening or closing and for button taps.
 */
package cn.com.quarelor.word.listener;

import android.view.View;

/**
 * 悬浮工具菜单的监听
 */
public interface BarListener {
    void showBar(boolean opened);

    void onToolBarClick(View v);
}
