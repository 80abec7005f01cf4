/*
 * Shows the second-level categories under one area and data type, which arrive in the fragment's
 * arguments. onCreate reads those arguments, builds a main-thread handler and starts a load behind
 * a progress dialog. With no connection, the load reads cached level-1 DataObject rows for the
 * area. With a connection, it POSTs a JSON request, clears that area's cache and takes the list
 * that JsonParserUtil parses from the reply. Either way the list lands in result and a
 * SET_LISTVIEW message redraws it, and onResume redraws it too. Tapping a row opens
 * ThreeListFragment for that category.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import cn.quarelor.data_nantong.adapter.CategoryDataAdapter;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_nantong.widget.PullToRefreshListView;
import cn.quarelor.data_nantong.widget.RefreshableListView;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment: 二级类别列表
 */
public class SecondListFragment extends ListFragment implements ActionBarConfigurer.ActionBarConfigurerFactory {
    /**
     * onCreate replaces this instance with a new client whose timeout is 180000 ms, which is 180
     * seconds.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private PullToRefreshListView refreshListView;
    private TextView noDataView;
    private CategoryDataAdapter adapter;
    /**
     * Each load replaces this list rather than changing it, and the click listener reads rows from
     * it by position.
     */
    private List<DataObject> result = new ArrayList<DataObject>();
    private List<DataObject> listCate = new ArrayList<DataObject>();
    private int dataType; // 数据类别id
    private String areaId; // 区域id
    private String titleName; // 标题
    private String userId;
    private String fav_areaname;
    /**
     * Comes from the argument key "filepath" and is only passed on to
     * JsonParserUtil.getSecondCategoryData.
     */
    private String filepath;
    /**
     * The network callbacks dismiss the dialog and set this to null; the offline path dismisses it
     * but keeps the reference.
     */
    private Dialog netDialog;
    private Handler handler;
    /**
     * The only message code the handler reacts to; any other what value is ignored.
     */
    private static final int SET_LISTVIEW = 0;

    /**
     * The title is the Child_name argument. The left side shows back text with the btn_top icon,
     * and the right side is empty (null text, drawable id 0).
     */
    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                return titleName;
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
                return R.drawable.btn_top;
            }
        };
    }

    private AdapterView.OnItemClickListener detailListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle argument = new Bundle();
            // Subtracts one because the list's first position is not an entry of result, so a tap
            // at position 1 reads result.get(0).
            DataObject item = result.get(position-1);
            argument.putString(Constant.Child_id, item.getChild_id());
            argument.putString(Constant.Child_name, item.getChild_name());
            argument.putInt(Constant.Child_type, dataType);
            argument.putString(Constant.User_id, userId);
            argument.putString(Constant.Fav_areaname, fav_areaname);
            // The item's name goes out twice: ThreeListFragment uses Child_name as its title and
            // keeps Fav_classname for the detail screens it opens.
            argument.putString(Constant.Fav_classname, item.getChild_name());
            FragmentUtil.navigateTo(getFragmentManager(), new ThreeListFragment(), argument);
        }

    };

    /**
     * Needs an arguments Bundle; without one, the first getArguments() call throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new AsyncHttpClient();
        client.setTimeout(180000);
        adapter = new CategoryDataAdapter(getActivity());
        // The tapped parent's Child_id becomes areaId, which is the father_id filter for the cache
        // query and the areaId key of the request.
        areaId = getArguments().getString(Constant.Child_id);
        dataType = getArguments().getInt(Constant.Child_type);
        userId = getArguments().getString(Constant.User_id);
        titleName = getArguments().getString(Constant.Child_name);
        fav_areaname = getArguments().getString(Constant.Fav_areaname);
        filepath = getArguments().getString("filepath");
        // Created in onCreate on the main thread, so setListView runs on that thread no matter
        // which path posted the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SET_LISTVIEW:
                        setListView();
                        break;
                }
            }
        };
        // Runs before onCreateView, so refreshListView and noDataView are still null during the
        // first load; that is why both load paths and setListView check for null.
        getData();
    }


    /**
     * 显示加载对话框并获取数据
     */
    private void getData() {
        netDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.attention).setMessage(R.string.connect_server)
                .setRotate().create();
        netDialog.show();
        getDataList();
    }

    /**
     * 有网络从服务器获取数据，没有网络从本地数据库读取
     */
    private void getDataList() {
        // Offline path: the dialog closes at once and the list comes from the local database.
        if (!UtilsHelper.haveInternet()) {    //没有网络，从本地读取
            if(netDialog != null && netDialog.isShowing()){
                netDialog.dismiss();
            }
            if (refreshListView != null) {
                refreshListView.finishToRefersh(true);
            }
            // Picks rows of this data type at child_level 1 whose father_id is areaId; the ORDER
            // BY on child_order is carried inside the where string.
            result = new Select().from(DataObject.class)
                    .where("data_type=? and child_level=? and father_id=? ORDER BY child_order ", dataType, 1, areaId)
                    .execute();
            // Goes through the handler so the view update runs on the handler's thread.
            handler.sendEmptyMessage(SET_LISTVIEW);
        } else {
            try {
                // The request body is a JSON object with the keys areaId, dataType and userid,
                // sent as a raw string entity with a null content type.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("areaId", areaId);
                jsonObject.put("dataType", dataType);
                jsonObject.put("userid", userId);
                StringEntity entity = new StringEntity(jsonObject.toString());
                client.post(getActivity(), URLConstants.GETLB_URL, entity, null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject obj) {
                        if (netDialog != null && netDialog.isShowing()) {
                            netDialog.dismiss();
                            netDialog = null;
                        }
                        if (refreshListView != null) {
                            refreshListView.finishToRefersh(true);
                        }
                        try {
                            String success = obj.getString("SUCCESS");
                            // Only the exact string "TRUE" counts as success; any other value
                            // shows connect_error and leaves result unchanged.
                            if ("TRUE".equals(success)) {
                                //删除数据库中的旧数据
                                new Delete().from(DataObject.class)
                                        .where("data_type =? and father_id =?", dataType, areaId)
                                        .execute();
                                // The cached rows for this type and area were already deleted
                                // above, so they are gone even if reading DATA or parsing throws
                                // here.
                                JSONArray dataArray = obj.getJSONArray("DATA");
                                result = JsonParserUtil.getSecondCategoryData(dataArray, dataType, filepath);
                                handler.sendEmptyMessage(SET_LISTVIEW);
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e1) {
                            // A missing SUCCESS or DATA key lands here and is only printed; the
                            // dialog is already closed and the list stays as it was.
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (netDialog != null && netDialog.isShowing()) {
                            netDialog.dismiss();
                            netDialog = null;
                        }
                        if (refreshListView != null) {
                            refreshListView.finishToRefersh(true);
                        }
                        // The toast is skipped when the fragment has no activity any more.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } catch (Exception e) {
                // Errors that occur while building the request body are only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置ListView
     */
    private void setListView() {
        // A null result is replaced by two built-in entries. Their child ids are "xsq" and "xzyq",
        // with child_order 1 and 2 and names from string3 and string4. Tapping one sends that id
        // to ThreeListFragment, and both ids make it use getData_xs.
        if (result == null) {
            result = new ArrayList<DataObject>();
            DataObject data = new DataObject();
            data.setChild_icon_url("");
            data.setChild_id("xsq");
            data.setChild_name(getResources().getString(R.string.string3));
            data.setChild_order(1);
            data.setFather_id("123456");
            data.setChild_level(1);
            data.setData_type(dataType);
            result.add(data);
            DataObject data1 = new DataObject();
            data1.setChild_icon_url("");
            data1.setChild_id("xzyq");
            data1.setChild_name(getResources().getString(R.string.string4));
            data1.setChild_order(2);
            data1.setFather_id("123456");
            data1.setChild_level(1);
            data1.setData_type(dataType);
            result.add(data1);
        }

        // Until onCreateView has run, this only fills in the fallback list; onResume calls it
        // again once the views exist.
        if (refreshListView != null && noDataView != null && adapter != null) {
            // An empty list hides the list view and shows noDataView instead.
            if (result.size() == 0) {
                refreshListView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                refreshListView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                // The adapter gets the current result, and the item listener is attached again on
                // each redraw.
                adapter.initData(result);
                adapter.notifyDataSetChanged();
                refreshListView.setOnItemClickListener(detailListener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_listview, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
        noDataView = (TextView) view.findViewById(R.id.noDataView);
        // The adapter already exists because onCreate created it before the view.
        refreshListView.setAdapter(adapter);
        // Pull-to-refresh reruns getDataList on the main thread. The list itself is refreshed
        // later through the handler, and the refresh ends when the answer arrives.
        refreshListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
            @Override
            public void onUpdateStart() {
                // onPreExecute runs on the main thread and only starts getDataList, which
                // completes asynchronously; doInBackground does no work.
                AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        getDataList();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        if (result != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                task.execute();
            }
        });
        return view;
    }

    /**
     * Redraws from the current result, so the list shows again after coming back from
     * ThreeListFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        setListView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 将图片转化成输入流读到内存中
     */
    public Bitmap getImageDrawable(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) return null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Copies in 1024-byte chunks; for a 2500-byte file the reads return 1024, 1024 and 452,
        // then -1.
        byte[] buffer = new byte[1024];
        int len = 0;
        InputStream inStream = new FileInputStream(file);
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bmp;
    }
}
