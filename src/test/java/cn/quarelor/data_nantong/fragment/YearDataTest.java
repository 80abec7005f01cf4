package cn.quarelor.data_nantong.fragment;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.activity.MainTabActivity;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YearDataTest {

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    private FragmentActivity tab;

    /** Tab 0: area, category, indicator group, then the indicator's page from the server. */
    private DataDetailActivity browseToIndicator() {
        MainTabActivity main = mainTabs();
        tab = tab(main);
        ListView areas = (ListView) view(screen(tab), android.R.id.list);
        waitForRows(areas, 4);
        // row 0 is the pull-to-refresh header; 连云港市 is the third area
        assertEquals("连云港市", ((DataObject) areas.getItemAtPosition(3)).getChild_name());
        tap(areas, 3);

        assertTrue(screen(tab) instanceof SecondListFragment);
        ListView categories = (ListView) view(screen(tab), android.R.id.list);
        waitForRows(categories, 3);
        assertEquals("工业", ((DataObject) categories.getItemAtPosition(2)).getChild_name());
        tap(categories, 2);

        assertTrue(screen(tab) instanceof ThreeListFragment);
        final ExpandableListView groups = (ExpandableListView) view(screen(tab), android.R.id.list);
        waitForRows(groups, 1);
        groups.expandGroup(0);
        idle();
        groups.performItemClick(null, 1, 1);
        idle();

        Intent intent = nextStarted();
        assertEquals(DataDetailActivity.class.getName(), intent.getComponent().getClassName());
        return start(DataDetailActivity.class, intent);
    }

    @Test
    public void tabZeroDrillsDownToTheIndicatorPage() {
        DataDetailActivity page = browseToIndicator();
        CordovaWebView web = (CordovaWebView) page.findViewById(R.id.webview);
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
        setOnline(false);
        DataDetailActivity page = browseToIndicator();
        assertEquals(1, page.getIsLX());
        assertEquals("zb-gyzjz", page.getIndexId());
    }
}
