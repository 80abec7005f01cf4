/*
 * Starts a node push server before each test, on the port taken from push.server, and waits until
 * its /clients endpoint answers. The tests check that the app's push service connects, turns a
 * sent message into a notification that opens InitActivity, and disconnects and stops on logout.
 * /clients and /send serve both to drive the server and to read its client count. stopPushServer
 * logs out before killing the process.
 */
package cn.quarelor.data_nantong.push;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.stub.DataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A base URL from the push.server system property; it must be set, or startPushServer fails on
     * substring.
     */
    private static final String PUSH = System.getProperty("push.server");
    private Process server;
    private NotificationManager notifications;

    /** Starts the push server stand-in (node, socket.io 2) at the push address. */
    @Before
    public void startPushServer() throws Exception {
        DataServer.startOnce();
        server = new ProcessBuilder("node", "server.js", PUSH.substring(PUSH.lastIndexOf(':') + 1))
                .directory(new File("stubs/push")).redirectErrorStream(true).start();
        waitFor("push server", () -> {
            try {
                // Until the server listens, the call throws, and that counts as not ready yet.
                return call("GET", "/clients", null).contains("clients");
            } catch (Exception e) {
                return false;
            }
        });
        notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopPushServer() {
        MyApp.LogoutServer();
        server.destroy();
    }

    /**
     * Sends an optional UTF-8 body and returns the whole reply: the "\\A" delimiter makes Scanner
     * read the entire stream as one token. An empty reply makes next throw.
     */
    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PUSH + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = connection.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return reply;
    }

    /** The main screen asks for the push service; the service connects to the push server. */
    private ServiceController<AutostartServer> connect() {
        mainTabs();
        // mainTabs must have asked to start AutostartServer; Robolectric only records the request,
        // so the test builds and starts the service itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutostartServer.class.getName(), started.getComponent().getClassName());
        ServiceController<AutostartServer> service = Robolectric.buildService(AutostartServer.class, started)
                .create().startCommand(0, 1);
        // Connected once the server reports exactly one client.
        waitFor("connection", () -> call("GET", "/clients", null).contains("\"clients\":1"));
        return service;
    }

    @Test
    public void messageBecomesANotificationThatOpensTheApp() throws Exception {
        connect();
        call("POST", "/send", "本月统计数据已更新");
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("本月统计数据已更新", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must target InitActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void logoutDisconnectsAndStopsTheService() throws Exception {
        connect();
        // Logout must clear the static client and the login flag, stop the service, and leave the
        // server with zero clients.
        MyApp.LogoutServer();
        assertNull(RemoteReceive.client);
        assertTrue(!MyApp.IS_LOGIN);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(AutostartServer.class.getName(), stopped.getComponent().getClassName());
        waitFor("disconnection", () -> call("GET", "/clients", null).contains("\"clients\":0"));
    }
}
