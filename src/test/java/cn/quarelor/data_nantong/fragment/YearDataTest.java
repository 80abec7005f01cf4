/*
 * Tests tab 0. It checks the drill-down from areas to an indicator page, reaching the same levels
 * from the database when offline, and pulling the area list down to refresh it, both when the
 * refresh works and when it fails. browseToIndicator sets the tab field and starts
 * DataDetailActivity with the intent that browseToYearIndicator builds.
 */
package cn.quarelor.data_nantong.fragment;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YearDataTest {

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    private FragmentActivity tab;

    private DataDetailActivity browseToIndicator() {
        tab = tab(mainTabs());
        return start(DataDetailActivity.class, browseToYearIndicator(tab));
    }

    @Test
    public void tabZeroDrillsDownToTheIndicatorPage() {
        DataDetailActivity page = browseToIndicator();
        CordovaWebView web = (CordovaWebView) page.findViewById(R.id.webview);
        // Online, the page loads a server JSP page built from BASE_URL with the indicator id and
        // data type.
        assertEquals(URLConstants.BASE_URL + "mobile_toGetZbDataJsp.do?indexId=zb-gyzjz&dataType=0",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("zb-gyzjz", page.getIndexId());
        assertEquals(0, page.getDataType());
        assertEquals("规模以上工业增加值", ((TextView) page.findViewById(R.id.action_bar_textview_title)).getText());

        // the action bar's back goes up a level
        tab.findViewById(R.id.action_bar_button_left).performClick();
        idle();
        assertTrue(screen(tab) instanceof SecondListFragment);
    }

    @Test
    public void sameLevelsComeFromTheDatabaseOffline() {
        browseToIndicator();
        // The first browse stores each level locally, so the offline browse must reach the same
        // indicator with the offline flag at 1.
        setOnline(false);
        DataDetailActivity page = browseToIndicator();
        assertEquals(1, page.getIsLX());
        assertEquals("zb-gyzjz", page.getIndexId());
    }

    @Test
    public void pullingTheListDownFetchesTheServersAreas() throws Exception {
        // a list stored earlier with one area, shown offline
        JsonParserUtil.getCategoryData(new JSONArray("[{\"areaId\":\"100000\",\"areaName\":\"全国\",\"areaOrder\":1}]"), 0);
        setOnline(false);
        tab = tab(mainTabs());
        ListView areas = (ListView) view(screen(tab), android.R.id.list);
        assertEquals(2, areas.getCount());

        setOnline(true);
        pull(areas);
        // After the refresh the list has five rows, and row 4 is the county area entry.
        waitForRows(areas, 5);
        assertEquals("县市区", ((DataObject) areas.getItemAtPosition(4)).getChild_name());

        // a failed refresh is told on the screen
        String address = URLConstants.GETDQ_URL;
        // Nothing listens on port 1 of the loopback address, so the refresh fails. The finally
        // block restores the static address so later tests reach the server again.
        URLConstants.GETDQ_URL = "http://127.0.0.1:1/gcdata/none";
        try {
            pull(areas);
            waitFor("failure toast", () -> "连接服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            URLConstants.GETDQ_URL = address;
        }
    }

    /**
     * Sends down at y 10, moves to 40 and then 400, and up at 400, 50 ms apart and all at x 50.
     * They share one down time, so they form a single downward drag.
     */
    private static void pull(ListView list) {
        long down = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, actions[i], 50, ys[i], 0));
        }
    }
}
