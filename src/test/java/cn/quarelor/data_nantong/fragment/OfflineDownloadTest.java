/*
 * Tests the offline-download item in the settings tab against DataServer. A download must fill the
 * local ActiveAndroid tables, record success and the update time, show that time under the menu
 * item, and let an indicator page open from the cache once offline. A second download soon after
 * must be answered as already current. download() is the shared first step and leaves main and
 * settings set for each test.
 */
package cn.quarelor.data_nantong.fragment;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.ListView;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.activity.MainTabActivity;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.model.IndexDetailObject;
import cn.quarelor.data_nantong.model.SimpleMenuItem;
import cn.quarelor.data_nantong.tools.DownloadOfflineSharePreference;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import com.activeandroid.query.Select;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    /**
     * The toast shown when the whole download finishes; the tests wait for this text rather than
     * for a fixed time.
     */
    private static final String DONE = "离线数据下载完成,请继续操作。";
    private MainTabActivity main;
    private ListView settings;

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    /**
     * Tab 4 is settings; row 2 is checked to be the download item before it is tapped, so a
     * reordered menu fails here instead of tapping the wrong row.
     */
    private void download() {
        main = mainTabs();
        main.getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        settings = ((AppSettingFragment) screen(tab(main))).getListView();
        assertEquals(main.getString(R.string.downoutline),
                main.getString(((SimpleMenuItem) settings.getItemAtPosition(2)).getStringId()));
        tap(settings, 2);
    }

    @Test
    public void downloadFillsTheTablesThenBrowsingWorksOffline() throws Exception {
        download();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("eight files", () -> DONE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(96, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(DownloadOfflineSharePreference.getIsSuccess());
        // Row 2's subtitle must show the same update time that the download stored.
        assertEquals(DownloadOfflineSharePreference.getUpdateTime(),
                ((SimpleMenuItem) settings.getItemAtPosition(2)).getSubject());
        // The expected counts follow DataServer's data: ten indicator details, and four top-level
        // rows of data type 0.
        assertEquals(10, new Select().from(IndexDetailObject.class).execute().size());
        assertEquals(4, new Select().from(DataObject.class).where("child_level = 0 and data_type = 0").execute().size());

        // With the network off, the year indicator page must be built from these tables, and
        // getIsLX reports 1 for that cached path.
        setOnline(false);
        main = mainTabs();
        DataDetailActivity page = start(DataDetailActivity.class, browseToYearIndicator(tab(main)));
        assertEquals(1, page.getIsLX());
        JSONObject detail = new JSONObject(page.getJsonData());
        assertEquals("规模以上工业增加值", detail.getJSONArray("DATA").getJSONObject(0).getString("indexName"));
        assertEquals("851.0", detail.getJSONArray("DATA").getJSONObject(0).getJSONArray("indexData")
                .getJSONObject(1).getString("TOTALYEAR"));
    }

    @Test
    public void secondDownloadWithinADayAnswersTheDataIsCurrent() {
        download();
        waitFor("eight files", () -> DONE.equals(ShadowToast.getTextOfLatestToast()));
        // The toast record is cleared so the next check sees only the reply to the second tap.
        ShadowToast.reset();
        tap(settings, 2);
        assertEquals("当前数据是最新的。", ShadowToast.getTextOfLatestToast());
    }
}
