/*
 * Tests HttpPlugin by opening DataDetailActivity for one indicator, then taking the web view's
 * _cordovaNative JavaScript interface and the bridge secret. exec calls the native exec
 * reflectively and gathers replies, both those returned with the call and those pulled later by
 * polling, into one growing messages string. It then scans that string for the callback's final
 * message, and reply cuts the JSON payload out of it. The tests cover get and post replies, a
 * multipart upload, an upload answered with a non-JSON body and an address that cannot be reached.
 */
package org.apache.cordova.core;

import static cn.quarelor.host.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_yancheng.R;
import cn.quarelor.stub.DataServer;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The plug-in called the way cordova.exec calls it, through a Cordova web view of the app. */
@RunWith(RobolectricTestRunner.class)
public class HttpPluginTest {

    private Object nativeApi;
    /**
     * Returned by the bridge's gap_init prompt; exec and retrieveJsMessages are passed it on every
     * call.
     */
    private int secret;
    /**
     * Grows over all exec calls of one test and is never cleared, so each call needs its own
     * callback id (Http1, Http2, ...) or an earlier call's message would match.
     */
    private String messages = "";

    @Before
    public void page() throws Exception {
        DataServer.startOnce();
        Bundle content = new Bundle();
        content.putString(Constant.Child_id, "zb-gdp");
        content.putString(Constant.Child_name, "地区生产总值");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataDetailActivity.class);
        intent.putExtra("content", content);
        DataDetailActivity page = start(DataDetailActivity.class, intent);
        CordovaWebView web = (CordovaWebView) page.findViewById(R.id.webview);
        nativeApi = shadowOf(web).getJavascriptInterface("_cordovaNative");
        // the page starts loading, then its cordova.js opens the bridge (polling mode) and gets
        // the bridge's secret
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        CordovaBridge bridge = ReflectionHelpers.getField(web, "bridge");
        // The origin passed is the loaded URL up to /gcdata/, so that URL must contain /gcdata/ or
        // substring throws; the prompt answers with the secret as decimal text.
        secret = Integer.parseInt(bridge.promptOnJsPrompt(url.substring(0, url.indexOf("/gcdata/")), "", "gap_init:0"));
    }

    /**
     * cordova.exec(service, action, args) with callback id cb; returns the callback's final
     * message ("S0.." or "F0..", keep-callback flag 0), which may come back with the call itself
     * or later.
     */
    private String exec(String action, JSONArray args, final String cb) {
        // The native exec may hand back queued messages straight away; null means none yet.
        String first = ReflectionHelpers.callInstanceMethod(nativeApi, "exec", ClassParameter.from(int.class, secret),
                ClassParameter.from(String.class, "HttpPlugin"), ClassParameter.from(String.class, action),
                ClassParameter.from(String.class, cb), ClassParameter.from(String.class, args.toString()));
        messages += first == null ? "" : first;
        // Messages that come later are pulled by polling retrieveJsMessages while the main looper
        // runs, until the callback's final message is in.
        waitFor(action + " result", () -> {
            String more = ReflectionHelpers.callInstanceMethod(nativeApi, "retrieveJsMessages",
                    ClassParameter.from(int.class, secret), ClassParameter.from(boolean.class, false));
            messages += more == null ? "" : more;
            return finalMessage(cb).find();
        });
        // The lambda's matcher is not kept, so a fresh one finds the first final message of cb;
        // the result runs from there to the end of everything gathered.
        Matcher last = finalMessage(cb);
        last.find();
        return messages.substring(last.start());
    }

    private Matcher finalMessage(String cb) {
        // cb goes into the regex unescaped, so ids must hold no regex metacharacters. For cb
        // Http1, "S01 Http1 {...}" matches, while a message whose keep-callback flag is 1 does
        // not.
        return Pattern.compile("[SF]0\\d+ " + cb + " ").matcher(messages);
    }

    private static JSONObject reply(String message) throws Exception {
        // The JSON is taken from the first '{' to the last '}', which skips the status header; a
        // message with no braces makes substring throw.
        String text = message.substring(message.indexOf('{'), message.lastIndexOf('}') + 1);
        return new JSONObject(text);
    }

    @Test
    public void getAndPostAnswerTheServersJson() throws Exception {
        JSONObject got = reply(exec("get", new JSONArray().put(URLConstants.GETDQ_URL), "Http1"));
        assertEquals(200, got.getInt("code"));
        assertEquals("全国", got.getJSONObject("content").getJSONArray("DATA").getJSONObject(0).getString("areaName"));

        JSONObject posted = reply(exec("post", new JSONArray().put(URLConstants.GETLB_URL)
                .put("{\"areaId\":\"320700\",\"dataType\":0}"), "Http2"));
        assertEquals(200, posted.getInt("code"));
        assertEquals("宏观经济", posted.getJSONObject("content").getJSONArray("DATA").getJSONObject(0).getString("typeName"));
    }

    @Test
    public void uploadSendsEachFileWithItsLength() throws Exception {
        File first = File.createTempFile("report", ".txt");
        Files.write(first.toPath(), "统计月报正文".getBytes(StandardCharsets.UTF_8));
        File second = new File(DataServer.HOME, "files/notice.pdf");
        JSONArray attachment = new JSONArray()
                .put(new JSONObject().put("path", "file://" + first.getAbsolutePath()).put("type", "txt").put("name", "月报\"a\".txt"))
                .put(new JSONObject().put("path", second.getAbsolutePath()).put("type", "pdf").put("name", "b.pdf"));
        JSONObject form = new JSONObject().put("actionurl", URLConstants.BASE_URL + "upload.do")
                .put("formjson", "{\"title\":\"月报\"}").put("attachment", attachment);
        JSONObject result = reply(exec("upload_attachment", new JSONArray().put(form), "Http3"));
        JSONArray stored = result.getJSONObject("content").getJSONArray("DATA");
        assertEquals("月报\"a\".txt", stored.getJSONObject(0).getString("name"));
        assertEquals(first.length(), stored.getJSONObject(0).getLong("size"));
        assertEquals(second.length(), stored.getJSONObject(1).getLong("size"));
        // The second file must arrive byte for byte under DataServer.UPLOADS with its given name.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(second.toPath()),
                Files.readAllBytes(new File(DataServer.UPLOADS, "b.pdf").toPath())));
    }

    @Test
    public void uploadAnsweredWithOtherThanJsonAnswersAnError() throws Exception {
        // actionurl points at a PDF, so the server answers with a body that is not JSON.
        JSONObject form = new JSONObject().put("actionurl", URLConstants.BASE_URL + "files/notice.pdf")
                .put("formjson", "{}").put("attachment", new JSONArray());
        String message = exec("upload_attachment", new JSONArray().put(form), "Http5");
        // Expects a failure callback whose JSON still reports code 200, so the failure comes from
        // the body and not from the HTTP status.
        assertTrue(message, message.startsWith("F") && reply(message).getInt("code") == 200);
    }

    @Test
    public void failingAddressAnswersAnError() {
        // Port 1 on the local host, where the test expects no server to answer.
        String message = exec("get", new JSONArray().put("http://127.0.0.1:1/gcdata/none"), "Http4");
        assertTrue(message, message.startsWith("F"));
    }
}
