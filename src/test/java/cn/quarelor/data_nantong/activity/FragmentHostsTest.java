/*
 * Checks the activities that host fragments: ArbitraryFragmentActivity, which picks its fragment
 * by class name from its extras, SpecialFragmentActivity and the notification dialog. The AppHost
 * helpers start, screen, view, tap and waitFor drive each screen. One test follows the
 * expired-data notification's intent to the attention list and its back button. The others check
 * the rows shown for a title, the dialog's message, the local page a detail fragment loads, and a
 * search whose tap turns the host's screen into a pager.
 */
package cn.quarelor.data_nantong.activity;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_nantong.fragment.AttentionFragment;
import cn.quarelor.data_nantong.fragment.DataDetailFragment;
import cn.quarelor.data_nantong.fragment.PagerFragment;
import cn.quarelor.data_nantong.fragment.RssDetailFragment;
import cn.quarelor.data_nantong.fragment.SearchFragment;
import cn.quarelor.data_nantong.model.CategoryItem;
import cn.quarelor.data_nantong.util.CommUtil;
import cn.quarelor.data_yancheng.R;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentHostsTest {

    /**
     * Builds an intent that names the fragment class and its argument bundle. The bundle may be
     * null, as in the search test.
     */
    private static Intent arbitrary(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArbitraryFragmentActivity.class);
        intent.putExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME, fragment.getName());
        intent.putExtra(ArbitraryFragmentActivity.EXTRAS_BUNDLE, args);
        return intent;
    }

    @Test
    public void expiredNotificationOpensTheAttentionList() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        CommUtil.showExpiredNotification(RuntimeEnvironment.getApplication(), 0);
        waitFor("notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The intent wrapped by the notification's PendingIntent starts the host, so the test
        // takes the same path a tap on the notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        ArbitraryFragmentActivity host = start(ArbitraryFragmentActivity.class, open);
        AttentionFragment attention = (AttentionFragment) screen(host);
        ListView list = attention.getListView();
        // row 0 is the list's pull-to-refresh header
        assertEquals(5, list.getAdapter().getCount());
        // The first data row, just after the header, is 居民消费价格.
        assertEquals("居民消费价格", ((CategoryItem) list.getItemAtPosition(1)).name);

        // the bar's 返回 closes the first screen, as the back key does
        host.findViewById(R.id.action_bar_button_left).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void specialHostShowsTheRowsForATitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialFragmentActivity.class);
        intent.putExtra(SpecialFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME, RssDetailFragment.class.getName());
        intent.putExtra("title", "我关心的行业");
        SpecialFragmentActivity host = start(SpecialFragmentActivity.class, intent);
        RssDetailFragment rss = (RssDetailFragment) screen(host);
        ListView list = rss.getListView();
        // The title extra 我关心的行业 gives four adapter entries, with 计算机 at position 1.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("计算机", ((CategoryItem) list.getItemAtPosition(1)).name);
    }

    @Test
    public void notificationDialogShowsItsTitleAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationDailog.class);
        intent.putExtra("TITLE", "新数据已发布");
        NotificationDailog dialog = start(NotificationDailog.class, intent);
        // The TITLE extra must appear in the message view, and button1 must finish the dialog
        // activity.
        assertEquals("新数据已发布", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void indicatorPageAndSearchPagerOpenThroughTheHost() {
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putString("subject", "第二产业");
        ArbitraryFragmentActivity host = start(ArbitraryFragmentActivity.class, arbitrary(DataDetailFragment.class, args));
        CordovaWebView web = (CordovaWebView) screen(host).getView().findViewById(R.id.webview);
        // Type 0 with subject 第二产业 makes the detail fragment load the bundled _gdp2.html page into
        // its Cordova web view.
        assertEquals("file:///android_asset/nttj/_gdp2.html", shadowOf(web).getLastLoadedUrl());

        ArbitraryFragmentActivity search = start(ArbitraryFragmentActivity.class, arbitrary(SearchFragment.class, null));
        // Pressing search and then tapping row 0 must replace the host's screen with a
        // PagerFragment of two pages.
        view(screen(search), R.id.search).performClick();
        tap(((SearchFragment) screen(search)).getListView(), 0);
        assertTrue(screen(search) instanceof PagerFragment);
        ViewPager pager = (ViewPager) view(screen(search), R.id.pageView);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
