/*
 * Drives the app's update check against a second DataServer that serves a copy of data.json with
 * its version rewritten, and points the app at it through the update.server system property.
 * checkAgainst starts that server on a free local port, opens the main tabs, switches to the
 * settings tab and taps its update row. Each test then polls the main looper for the dialog, the
 * installer intent or the failure toast. After each test the property is put back and the second
 * server is stopped.
 */
package cn.quarelor.data_nantong.tools;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_nantong.activity.MainTabActivity;
import cn.quarelor.data_nantong.fragment.AppSettingFragment;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Read when JUnit builds the test instance, before any test changes the property, so restore
     * can write the starting value back.
     */
    private final String address = System.getProperty("update.server");
    private DataServer newer;

    @After
    public void restore() {
        System.setProperty("update.server", address);
        // JUnit runs each test on a fresh instance, so newer stays null when checkAgainst did not
        // get as far as starting the second server.
        if (newer != null) {
            newer.stop();
        }
    }

    /** The settings tab's update check against a server whose data file names this version. */
    private MainTabActivity checkAgainst(String version) throws Exception {
        DataServer.startOnce();
        File data = File.createTempFile("data", ".json");
        String json = new String(Files.readAllBytes(new File(DataServer.HOME, "data.json").toPath()), StandardCharsets.UTF_8);
        // Only the exact text "version": "5" is replaced, so checkAgainst("6") serves version 6
        // and checkAgainst("5") serves the file unchanged.
        Files.write(data.toPath(), json.replace("\"version\": \"5\"", "\"version\": \"" + version + "\"")
                .getBytes(StandardCharsets.UTF_8));
        newer = new DataServer(data);
        // Port 0 makes the system pick a free port, and the socket is closed so the second server
        // can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        newer.start(port);
        // Set before the main tabs are built and the update row is tapped.
        System.setProperty("update.server", "http://127.0.0.1:" + port);

        MainTabActivity main = mainTabs();
        main.getTabWidget().getChildTabViewAt(4).performClick();
        idle();
        // Clears the dialogs recorded while the tabs started, so later getLatestDialog calls can
        // only return one opened by the update check.
        ShadowDialog.reset();
        ListView settings = ((AppSettingFragment) screen(tab(main))).getListView();
        tap(settings, 4);
        return main;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        final MainTabActivity main = checkAgainst("6");
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.soft_update_info),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();

        // A one-element array lets the lambda keep the intent it takes, because nextStarted
        // removes each intent from Robolectric's queue as it returns it.
        final Intent[] install = new Intent[1];
        waitFor("installer", () -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(DataServer.HOME, "files/app.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void packageThatCannotBeSavedIsNotInstalled() throws Exception {
        final MainTabActivity main = checkAgainst("6");
        // A directory at the path of the downloaded package leaves the download nowhere to write
        // its file, and the test expects the fail_download toast and no started activity.
        new File(main.getFilesDir(), "MobileProWork.apk").mkdirs();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor("failure", () -> main.getString(R.string.fail_download).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nextStarted() != null);
    }

    @Test
    public void equalVersionShowsNoDialog() throws Exception {
        checkAgainst("5");
        // With equal versions there is no event to wait for, so the looper runs for a fixed two
        // seconds to give a late dialog time to appear before the checks.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(nextStarted() != null);
    }
}
