/*
 * Tests tab 3, the statistics section. It checks the category list, the notices of the monthly
 * report category, and that tapping a notice downloads its attachment and starts SimplePdfActivity
 * with the local path and title. notices() sets the tab field and returns the notice list.
 */
package cn.quarelor.data_nantong.fragment;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.quarelor.data_nantong.activity.MainTabActivity;
import cn.quarelor.data_nantong.activity.SimplePdfActivity;
import cn.quarelor.data_nantong.model.CountInfo;
import cn.quarelor.data_nantong.model.CountSecondInfo;
import cn.quarelor.stub.DataServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private FragmentActivity tab;

    @Before
    public void server() throws Exception {
        DataServer.startOnce();
    }

    private ListView notices() {
        MainTabActivity main = mainTabs();
        main.getTabWidget().getChildTabViewAt(3).performClick();
        idle();
        tab = tab(main);
        ListView categories = (ListView) view(screen(tab), android.R.id.list);
        // The categories load asynchronously; row 1 must be the monthly report category before it
        // is tapped.
        waitForRows(categories, 3);
        assertEquals("统计月报", ((CountInfo) categories.getItemAtPosition(1)).getName());
        tap(categories, 1);
        assertTrue(screen(tab) instanceof SecondCountListFragment);
        ListView notices = (ListView) view(screen(tab), android.R.id.list);
        waitForRows(notices, 3);
        return notices;
    }

    @Test
    public void categoryListsItsNotices() {
        ListView notices = notices();
        // Three rows in all, with the two notices at positions 1 and 2.
        assertEquals(3, notices.getAdapter().getCount());
        assertEquals("2016年6月统计月报", ((CountSecondInfo) notices.getItemAtPosition(1)).getTitle());
        assertEquals("2016年5月统计月报", ((CountSecondInfo) notices.getItemAtPosition(2)).getTitle());
    }

    @Test
    public void noticeAttachmentIsDownloadedAndOpened() throws Exception {
        ListView notices = notices();
        tap(notices, 1);
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the started intent once the download has
        // finished and the viewer is launched.
        waitFor("the PDF screen", () -> (started[0] = nextStarted()) != null);
        assertEquals(SimplePdfActivity.class.getName(), started[0].getComponent().getClassName());
        File pdf = new File(started[0].getStringExtra("localPath"));
        // A byte-for-byte match with DataServer's file shows the attachment was saved unchanged,
        // and pdfName carries the notice title.
        assertArrayEquals(Files.readAllBytes(new File(DataServer.HOME, "files/notice.pdf").toPath()),
                Files.readAllBytes(pdf.toPath()));
        assertEquals("2016年6月统计月报", started[0].getStringExtra("pdfName"));
    }
}

