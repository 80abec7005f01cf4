/*
 * Shows the notices of one category in a pull-to-refresh list and opens a notice's PDF attachment.
 * onCreate reads the category id and builds the HTTP client, the adapter and a Handler.
 * onActivityCreated starts the POST request; its JSON reply fills result and posts SET_LISTVIEW,
 * and setListView then shows either the list or the empty view. A row click maps back into result,
 * downloads the attachment on a background task and opens the PDF screen with the local path. The
 * request and the download share netDialog, which getData builds; rows exist only after a
 * successful request, so the dialog exists by the time a download shows it.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarelor.data_nantong.activity.SimplePdfActivity;
import cn.quarelor.data_nantong.adapter.SecondCountAdapter;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.CountSecondInfo;
import cn.quarelor.data_nantong.util.FileUtil;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_nantong.widget.PullToRefreshListView;
import cn.quarelor.data_yancheng.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 统计查询的第二级：某一类别下的公告通知，点击有附件(PDF)的通知时下载并打开附件
 */
public class SecondCountListFragment extends ListFragment implements ActionBarConfigurer.ActionBarConfigurerFactory {
    /**
     * The only message the Handler reacts to; any other what value is ignored.
     */
    private final static int SET_LISTVIEW = 0;
    private PullToRefreshListView refreshListView;
    private SecondCountAdapter adapter;
    private AsyncHttpClient client;
    private Handler handler;
    /**
     * Starts as an empty list, so setListView shows the empty view until a successful reply
     * replaces it.
     */
    private List<CountSecondInfo> result = new ArrayList<CountSecondInfo>();
    private TextView noDataView;
    /**
     * Built in getData and shown again by openAttachment.
     */
    private Dialog netDialog;
    private String childId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null, so the fragment has to be opened with a Bundle holding
        // Constant.Child_id, for example through FragmentUtil.navigateTo with non-null args.
        childId = getArguments().getString(Constant.Child_id);
        client = new AsyncHttpClient();
        // Timeout of 30000 ms for the notice request.
        client.setTimeout(30000);
        adapter = new SecondCountAdapter(getActivity());
        // The Handler is created in onCreate, so it is bound to the main thread's Looper and
        // setListView always runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SET_LISTVIEW) {
                    setListView();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_listview, container, false);
        // The id android.R.id.list lets ListFragment accept this inflated layout as its list.
        refreshListView = (PullToRefreshListView) layout.findViewById(android.R.id.list);
        // The shared layout has a search bar that this screen does not use.
        layout.findViewById(R.id.serachLayout).setVisibility(View.GONE);
        noDataView = (TextView) layout.findViewById(R.id.noDataView);
        // The adapter stays empty until setListView calls initData.
        refreshListView.setAdapter(adapter);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs each time the view is created, so a return from the back stack sends the request
        // again.
        getData();
    }

    /**
     * 请求该类别的公告通知。请求体按类别编号(Child_id)区分：{"noticeType_id": 类别编号}
     */
    private void getData() {
        // With no network, only a toast appears. netDialog is not built and the list keeps its
        // earlier state.
        if (!UtilsHelper.haveInternet()) {
            Toast.makeText(getActivity(), R.string.please_intent, Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinning dialog stays up until a callback or the catch below dismisses it.
        netDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.attention)
                .setMessage(R.string.connect_server).setRotate().create();
        netDialog.show();
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("noticeType_id", childId);
            client.post(getActivity(), URLConstants.COUNT_SECOND_URL, new StringEntity(jsonParams.toString()),
                    null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            netDialog.dismiss();
                            try {
                                // SUCCESS must be exactly the text TRUE, so a value such as "true"
                                // counts as a server error. A missing key throws in getString; the
                                // catch below only prints it, so neither the list nor a toast
                                // changes.
                                if ("TRUE".equals(jsonObject.getString("SUCCESS"))) {
                                    // Replaces the whole list rather than adding to it.
                                    result = JsonParserUtil.getCountSecondData(jsonObject.getJSONArray("DATA"));
                                    // Updates the views by going through the Handler instead of
                                    // calling setListView directly.
                                    handler.sendEmptyMessage(SET_LISTVIEW);
                                } else {
                                    Toast.makeText(getActivity(), "请求服务器错误", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            netDialog.dismiss();
                            Toast.makeText(getActivity(), "连接服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            // Building the JSON or the StringEntity failed, so no callback will come to close the
            // dialog.
            netDialog.dismiss();
            e.printStackTrace();
        }
    }

    private void setListView() {
        // An empty DATA array lands here as well, which hides the list and shows noDataView.
        if (result.size() == 0) {
            refreshListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            // The adapter and the click listener both read result, so they stay in step only while
            // it remains the same list.
            adapter.initData(result);
            adapter.notifyDataSetChanged();
            // ListFragment sets its own item listener when the view is created, so this one is set
            // once there are rows
            refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 列表有一个下拉刷新的头部，位置比数据下标大一
                    openAttachment(result.get(position - 1));
                }
            });
        }
    }

    /** 下载通知的附件并用 PDF 界面打开 */
    private void openAttachment(final CountSecondInfo info) {
        // With a null or empty attachment path, a toast appears and nothing is downloaded.
        if (info.getFjlj() == null || info.getFjlj().length() == 0) {
            Toast.makeText(getActivity(), "该通知没有附件", Toast.LENGTH_SHORT).show();
            return;
        }
        // A value starting with http, which includes https, is used as it is. Otherwise it is
        // appended to BASE_URL, so files/a.pdf becomes BASE_URL followed by files/a.pdf.
        final String url = info.getFjlj().startsWith("http") ? info.getFjlj() : URLConstants.BASE_URL + info.getFjlj();
        // Downloads go into a count folder inside the app's external files directory.
        final File dir = new File(getActivity().getExternalFilesDir(null), "count");
        // The file name is the last path segment, so .../docs/report.pdf gives report.pdf. Two
        // notices with the same last segment share one local file.
        final String name = url.substring(url.lastIndexOf('/') + 1);
        // Reuses the dialog from getData as the download's wait indicator.
        netDialog.show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread, and downFile's result becomes success in
                // onPostExecute.
                return FileUtil.downFile(url, dir.getAbsolutePath(), name);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                netDialog.dismiss();
                File pdf = new File(dir, name);
                // The file is checked as well as the flag, so a reported success that leaves an
                // empty or missing file still counts as a failure.
                if (success && pdf.length() > 0) {
                    Intent intent = new Intent(getActivity(), SimplePdfActivity.class);
                    // SimplePdfActivity receives the local path and the notice title under these
                    // two extra keys.
                    intent.putExtra("localPath", pdf.getAbsolutePath());
                    intent.putExtra("pdfName", info.getTitle());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.fail_download, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        // Title is the my_count string, and the left side shows back text with the left-arrow
        // icon. The right side returns null text and drawable 0.
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                return getString(R.string.my_count);
            }

            @Override
            public String getRightText() {
                return null;
            }

            @Override
            public int getRightDrawableId() {
                return 0;
            }

            @Override
            public String getLeftText() {
                return getString(R.string.back);
            }

            @Override
            public int getLeftDrawableId() {
                return R.drawable.arrow_left;
            }
        };
    }
}
