/*
 * Pull-to-refresh list that inflates its own header layout and listens to its own header, turning
 * each callback into hint text, arrow, spinner and last-refresh time. While the user pulls,
 * onViewChanged picks the release or pull-down text and flips the arrow. During an update the
 * arrow gives way to the spinner, and on finish the arrow returns and the current time is written.
 */
package cn.quarelor.data_nantong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.quarelor.data_yancheng.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表：顶部显示提示文字、箭头、刷新中的进度和上次刷新的时间
 */
public class PullToRefreshListView extends RefreshableListView implements RefreshableListView.OnHeaderViewChangedListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(R.layout.pull_to_refresh);
        setOnHeaderViewChangedListener(this);
    }

    @Override
    public void onViewChanged(View v, boolean isOpen) {
        ((TextView) v.findViewById(R.id.refresh_text)).setText(
                isOpen ? R.string.refresh_release : R.string.refresh_pull_down);
        // The arrow turns 180 degrees once the pull passes the content height and goes back to 0
        // below it.
        v.findViewById(R.id.refresh_icon).setRotation(isOpen ? 180 : 0);
    }

    @Override
    public void onViewUpdating(View view) {
        view.findViewById(R.id.refresh_icon).setVisibility(View.GONE);
        view.findViewById(R.id.refresh_loading).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.refresh_text)).setText(R.string.refresh_loading);
    }

    @Override
    public void onViewUpdateFinish(View view) {
        // Only the arrow, spinner and time change here; the hint text keeps its loading string,
        // and the fixed locale keeps the time format independent of the device setting.
        view.findViewById(R.id.refresh_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.refresh_loading).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
    }
}
