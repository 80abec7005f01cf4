/*
 * A Cordova plugin that performs HTTP requests for web code and shows a spinner dialog while they
 * run. execute dispatches on the action name. "get" and "post" run on Cordova's thread pool
 * through sendHttpGetRequest and sendHttpPostRequest. "upload_attachment" runs in an AsyncTask
 * that sends local files as one raw POST body and describes them in a "files" header. Each action
 * first sends a kept NO_RESULT, then reports either success as a JSON string with code and
 * content, or an error message. All requests share the single dialog field: showDialog creates it
 * on the UI thread, and dismiss or onPostExecute closes it.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import cn.quarelor.data_nantong.tools.BaseTool;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPlugin extends CordovaPlugin {
    /**
     * Holds the most recent spinner; showDialog replaces any earlier one, so overlapping requests
     * share this one field.
     */
    private Dialog dialog;

    private void showDialog() {
        // Dialogs must be created and shown on the UI thread, so this posts there; the
        // worker-thread caller returns before the dialog exists.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.dismiss();
                dialog = new ProcessDBuilder(cordova.getActivity())
                        .setNormalRotate().create();
                dialog.show();

            }
        });
    }
    private void dismiss(){
        // Also posted to the UI thread; it closes whatever dialog the field holds when the
        // Runnable runs, which may belong to a newer request.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies in 2048-byte chunks until read returns -1; neither stream is closed here.
     */
    private void copyStream(InputStream srcStream, OutputStream dstStream)
            throws IOException {
        byte[] data = new byte[2048];
        int len;
        while ((len = srcStream.read(data)) != -1) {
            dstStream.write(data, 0, len);
        }
    }

    /**
     * Measures length by reading the stream to its end, adding up each read's count. The stream is
     * consumed afterwards, so the file must be opened again to send it.
     */
    private long streamLength(InputStream srcStream) throws IOException {
        byte[] data = new byte[1024];
        int len;
        long l = 0;
        while ((len = srcStream.read(data)) != -1) {
            l = l + len;
        }
        return l;
    }

    /** s as a JSON string that a header carries: quoted, each non-ASCII character as \\uXXXX. */
    private static String headerJson(String s) {
        StringBuilder json = new StringBuilder();
        for (char c : JSONObject.quote(s).toCharArray()) {
            json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return json.toString();
    }

    @Override
    public boolean execute(String action, JSONArray args,
            final CallbackContext callbackContext) throws JSONException {
        boolean flag = true;
        // Read before the action is checked, so every call needs an element at index 0; for
        // upload_attachment that element is the options object and url goes unused.
        final String url = args.getString(0);
        if (action.equals("get")) {
            // NO_RESULT with keepCallback tells Cordova the answer comes later, so the JS callback
            // stays open until the background work calls success or error.
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // showDialog only posts to the UI thread, so the request may start before
                        // the spinner appears.
                        showDialog();
                        HttpResponse response = sendHttpGetRequest(url);
                        JSONObject json = new JSONObject();
                        json.put("code", response.getResponseCode());
                        // The body must parse as a JSON object. A non-200 response has empty
                        // content, so new JSONObject("") throws, and the catch reports the
                        // exception message instead of the status code.
                        json.put("content", new JSONObject(response
                                .getResponseContent()));
                        callbackContext.success(json.toString());
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                        dismiss();
                    }
                }
            });

        } else if (action.equals("post")) {
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);

            // Index 1 is the raw request body; getBytes uses the platform default charset.
            final String params = args.getString(1);
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        showDialog();
                        HttpResponse response = sendHttpPostRequest(url,
                                params.getBytes());
                        JSONObject json = new JSONObject();
                        json.put("code", response.getResponseCode());
                        json.put("content", new JSONObject(response
                                .getResponseContent()));
                        callbackContext.success(json.toString());
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismiss();
                        callbackContext.error(e.getMessage());
                    }
                }
            });
        } else if (action.equals("upload_attachment")) {
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);

            // 把文件附件阻塞的部分剥离出来
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });

            // doInBackground runs off the UI thread and onPostExecute runs on it, so the dialog
            // can be dismissed directly there.
            AsyncTask< JSONArray, Void, BackMessage> uploadtask = new AsyncTask< JSONArray, Void, BackMessage>(){

                @Override
                protected BackMessage doInBackground(JSONArray... params) {
                    JSONArray args = params[0];

                    BackMessage m = new BackMessage();
                    try {
                        // The options object carries an attachment array of path, type and name
                        // entries, plus actionurl and formjson.
                        JSONArray array = args.getJSONObject(0).getJSONArray(
                                "attachment");
                        String path = args.getJSONObject(0)
                                .getString("actionurl");
                        URL urlobj = new URL(path);
                        HttpURLConnection con = (HttpURLConnection) urlobj
                                .openConnection();
                        con.setRequestMethod("POST");
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        con.setRequestProperty("Accept-Charset", "utf-8");
                        con.setRequestProperty("content-type", "mutipart/form-data");
                        // formjson goes URL-encoded in a header, because the body carries only raw
                        // file bytes.
                        con.setRequestProperty("formjson",
                                URLEncoder.encode(args.getJSONObject(0)
                                        .getString("formjson"), "UTF-8"));
                        con.setConnectTimeout(60000);

                        String fileJson = "";
                        // Keeps the re-encoded JPEG bytes by attachment index, so the second pass
                        // sends exactly the bytes whose length the header announced.
                        Map<Integer, ByteArrayOutputStream> hashmap = new HashMap<Integer, ByteArrayOutputStream>();

                        // The first pass builds the files header as comma-joined entries in
                        // attachment order. Two files give [{...},{...}], and each len is a quoted
                        // string.
                        for (int i = 0; i < array.length(); i++) {
                            String ap = ",";
                            if (i == 0) {
                                ap = "";
                            }
                            String filepath = array.getJSONObject(i).getString(
                                    "path");
                            String fileType = array.getJSONObject(i).getString(
                                    "type");
                            String fileName = array.getJSONObject(i).getString(
                                    "name");
                            if (filepath.startsWith("file:")) {
                                filepath = filepath.replace("file://", "");
                            }
                            // Only paths ending in jpg or JPEG are decoded and recompressed at
                            // quality 100, and the announced length is that of the new encoding.
                            // Endings such as .JPG or .jpeg take the raw-file branch.
                            if (filepath.endsWith("jpg")
                                    || filepath.endsWith("JPEG")) {
                                Bitmap bitmap = BitmapFactory
                                        .decodeFile(filepath);
                                // A decode failure returns before anything is sent.
                                if (bitmap == null) {
                                    m.flag = false;
                                    m.msg = "获取图片出错";
                                    return m;
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                        baos);// 将图片压缩到baos中
                                baos.flush();
                                fileJson += ap
                                        + "{\"type\":\"" + fileType
                                        + "\",\"name\":" + headerJson(fileName)
                                        + ",\"len\":\"" + baos.size() + "\"}";// 获取文件大小
                                hashmap.put(i, baos);
                            } else {
                                // Other files are read here only to measure their length; the
                                // second loop opens them again.
                                InputStream is = new FileInputStream(filepath);
                                long l = streamLength(is);
                                fileJson += ap
                                        + "{\"type\":\"" + fileType
                                        + "\",\"name\":" + headerJson(fileName)
                                        + ",\"len\":\"" + l + "\"}";// 获取文件大小
                                is.close();
                            }
                        }

                        // Must be set before getOutputStream, which connects and commits the
                        // request headers.
                        con.addRequestProperty("files", "[" + fileJson + "]");
                        OutputStream os = con.getOutputStream();
                        // The second pass writes the file bodies back to back with no separators,
                        // in header order, so only the header's len values mark where each file
                        // ends.
                        for (int i = 0; i < array.length(); i++) {
                            String filepath = array.getJSONObject(i).getString(
                                    "path");
                            if (filepath.startsWith("file:")) {
                                filepath = filepath.replace("file://", "");
                            }
                            // Cached JPEG bytes are written and then dropped from the map; the
                            // recomputed path is used only for raw files.
                            if (hashmap.containsKey(i)) {
                                os.write(hashmap.get(i).toByteArray());
                                hashmap.get(i).close();
                                hashmap.remove(i);
                            } else {
                                InputStream is = new FileInputStream(filepath);
                                copyStream(is, os);
                                is.close();
                            }
                        }

                        os.flush();
                        os.close();
                        // Only 200 counts as success. Any other status goes into msg as text, and
                        // code stays 0.
                        if (con.getResponseCode() == 200) {
                            byte[] data;
                            InputStream inputStream = con.getInputStream();
                            data = BaseTool.readStream(inputStream);
                            m.flag = true;
                            m.code = 200;
                            m.msg = new String(data);
                        } else {
                            m.flag = false;
                            m.msg = con.getResponseCode() + "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        m.flag = false;
                        m.msg = e.getMessage();
                    }
                    return m;
                }

                @Override
                protected void onPostExecute(BackMessage result) {
                    super.onPostExecute(result);

                    // Runs on the UI thread, so no runOnUiThread is needed.
                    dialog.dismiss();

                    try {
                        // On success msg must parse as a JSON object. If it does not, the
                        // JSONException branch sends an error holding the raw text and code 200
                        // instead of a success.
                        if (result.flag) {
                            JSONObject json = new JSONObject();
                            json.put("content", new JSONObject(result.msg));
                            json.put("code", result.code);
                            callbackContext.success(json.toString());
                        } else {
                            callbackContext.error(result.msg);
                        }
                    } catch (JSONException e) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("content", result.msg);
                            json.put("code", result.code);
                            callbackContext.error(json.toString());
                        } catch (Exception e2) {
                        }
                    }
                }
            };
            // The whole args array is passed; doInBackground reads its first element.
            uploadtask.execute(args);
        } else {
            // Returning false makes Cordova report an invalid action to the caller.
            flag = false;
        }
        return flag;
    }

    /**
     * Holds a status and a body; the body is the empty string for any non-200 code.
     */
    public class HttpResponse {
        private int responseCode;
        private String responseContent;

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseContent() {
            return responseContent;
        }

        public void setResponseContent(String responseContent) {
            this.responseContent = responseContent;
        }
    }

    /**
     * Sends data with content-type text/html and a 30 s connect timeout. A null or empty body
     * skips the output stream, so the request is sent when getResponseCode connects. A 200 body is
     * decoded with the platform default charset.
     */
    private HttpResponse sendHttpPostRequest(String urlpath, byte[] data)
            throws Exception {

        HttpResponse response = new HttpResponse();

        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("content-type", "text/html");
        conn.setConnectTimeout(60000 / 2);

        if (data != null && data.length > 0) {
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
        }

        if (conn.getResponseCode() == 200) {
            InputStream inStream = conn.getInputStream();
            byte[] databyte = BaseTool.readStream(inStream);
            response.setResponseContent(new String(databyte));
            response.setResponseCode(200);
            inStream.close();
        } else {
            response.setResponseContent("");
            response.setResponseCode(conn.getResponseCode());
            Log.d("getResponseCode=", conn.getResponseCode() + "");
        }
        return response;
    }

    /**
     * Same shape as the POST helper, but a 200 body is decoded as UTF-8; other codes give empty
     * content with the status.
     */
    private HttpResponse sendHttpGetRequest(String urlpath) throws Exception {
        HttpResponse response = new HttpResponse();
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(60000 / 2);
        if (conn.getResponseCode() == 200) {
            InputStream inStream = conn.getInputStream();
            byte[] data = BaseTool.readStream(inStream);
            response.setResponseContent(new String(data, "UTF-8"));

            response.setResponseCode(200);
        } else {
            response.setResponseContent("");
            response.setResponseCode(conn.getResponseCode());
            Log.d("getResponseCode=", conn.getResponseCode() + "");
        }
        return response;
    }

    /**
     * Carries the outcome from doInBackground to onPostExecute; code is set only on a 200
     * response.
     */
    private class BackMessage {
        public boolean flag;
        public String msg;
        public int code;
    }
}
