/*
 * Checks for an app update without blocking the UI thread. checkAPP starts an AsyncTask that
 * fetches the XML at the stored URL in the background and parses it into a string map. It then
 * hands that map to UpdateManager on the UI thread. The user sees a toast only when checkUpdate
 * reports false and the call is not silent.
 */
package cn.com.quarelor.framework.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.quarelor.data_nantong.tools.UpdateManager;
import cn.quarelor.data_nantong.update.ParseXmlService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 应用更新检查：取得版本信息的 XML，有新版本时询问用户并下载安装
 */
public class UpdateApk {

    private final Context mContext;
    private final String mUrl;

    public UpdateApk(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /**
     * @param silent 为 false 时，已是最新版本也提示用户
     */
    public void checkAPP(final boolean silent) {
        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                try {
                    // params[0] is the mUrl passed to execute below. Any failure while connecting,
                    // reading or parsing is caught below and becomes a null result instead of an
                    // exception.
                    HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                    conn.setReadTimeout(5000);
                    conn.setUseCaches(false);
                    InputStream in = conn.getInputStream();
                    try {
                        return new ParseXmlService().parseXml(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                // Runs on the UI thread, so the toast can be shown here. UpdateManager receives a
                // null map when the fetch failed.
                if (!new UpdateManager(mContext, result).checkUpdate() && !silent) {
                    Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(mUrl);
    }
}
