/*
 * Tests tab 1, drilling down through areas, module types and modules to Data2DetailActivity. That
 * page fetches its JSON from DataServer, caches it under the index id in IndexDetailObject, and
 * reads it back when offline. browseToModule returns the intent the module click would start, so a
 * test can start the page several times. pageFinished fires the web view client's page-finished
 * callback and returns the URL loaded in response.
 */
package cn.quarelor.data_nantong.fragment;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.quarelor.data_nantong.activity.Data2DetailActivity;
import cn.quarelor.data_nantong.activity.MainTabActivity;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.model.IndexDetailObject;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import com.activeandroid.query.Select;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDataTest {

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    /** Tab 1: the park area has no categories, so its module types show; xsq lists modules. */
    private Intent browseToModule() {
        MainTabActivity main = mainTabs();
        main.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        FragmentActivity tab = tab(main);
        assertTrue(screen(tab) instanceof ScheduleDataFragment);
        ListView areas = (ListView) view(screen(tab), android.R.id.list);
        // The rows fill in asynchronously, so the test waits for six rows; row 5 must be the park
        // area.
        waitForRows(areas, 6);
        assertEquals("开发园区", ((DataObject) areas.getItemAtPosition(5)).getChild_name());
        tap(areas, 5);

        ListView types = (ListView) view(screen(tab), android.R.id.list);
        waitForRows(types, 3);
        // Row 1 must be the module type whose child id is "xsq".
        assertEquals("xsq", ((DataObject) types.getItemAtPosition(1)).getChild_id());
        tap(types, 1);

        ExpandableListView modules = (ExpandableListView) view(screen(tab), android.R.id.list);
        waitForRows(modules, 1);
        // Group 0 must be expanded before its children get list positions; flat position 1 is then
        // the first child under the group header at 0.
        modules.expandGroup(0);
        idle();
        modules.performItemClick(null, 1, 1);
        idle();
        // The module click starts an activity rather than swapping a fragment, so the intent is
        // read from the started-activity record.
        Intent intent = nextStarted();
        assertEquals(Data2DetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Simulates the end of the page load, as the web view reports it. */
    private static String pageFinished(Data2DetailActivity page) {
        CordovaWebView web = (CordovaWebView) page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // Before the callback runs, the last loaded URL must be the module page from the app's
        // assets.
        assertEquals("file:///android_asset/www/module.html", shadow.getLastLoadedUrl());
        // After onPageFinished, the page loads a javascript URL that passes the JSON, data type
        // and offline flag to setChartData; that URL is returned.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        return shadow.getLastLoadedUrl();
    }

    @Test
    public void moduleTypeOpensTheModulePageWithItsData() throws Exception {
        final Data2DetailActivity page = start(Data2DetailActivity.class, browseToModule());
        waitFor("module data", () -> page.getJsonData() != null);
        JSONObject data = new JSONObject(page.getJsonData());
        assertEquals("县区地区生产总值", data.getString("TITLE"));
        assertEquals(3, data.getJSONArray("DATA").length());
        assertEquals("xsq", page.getDataType());
        assertEquals(0, page.getIsLX());
        // The fetched JSON must be stored exactly once under index id m-xsq-gdp, with the same
        // text the page holds.
        List<IndexDetailObject> cached = new Select().from(IndexDetailObject.class)
                .where("index_id = ?", "m-xsq-gdp").execute();
        assertEquals(1, cached.size());
        assertEquals(page.getJsonData(), cached.get(0).getIndex_data());
        assertEquals("javascript:setChartData(window.AOS.getJsonData(),window.AOS.getDataType(),window.AOS.getIsLX())",
                pageFinished(page));
    }

    @Test
    public void offlineTheModulePageReadsTheCache() {
        Intent intent = browseToModule();
        Data2DetailActivity online = start(Data2DetailActivity.class, intent);
        waitFor("module data", () -> online.getJsonData() != null);
        // a second visit replaces the cached row rather than adding one
        Data2DetailActivity again = start(Data2DetailActivity.class, intent);
        waitFor("module data", () -> again.getJsonData() != null);
        assertEquals(1, new Select().from(IndexDetailObject.class).where("index_id = ?", "m-xsq-gdp").execute().size());

        setOnline(false);
        // No wait here: offline, the cached JSON must already be there when start returns, with
        // getIsLX at 1.
        Data2DetailActivity offline = start(Data2DetailActivity.class, intent);
        assertEquals(1, offline.getIsLX());
        assertEquals(online.getJsonData(), offline.getJsonData());
        // Offline, the module page must still be the asset page, and it still receives the chart
        // call.
        pageFinished(offline);
    }
}
