/*
 * Shows the projects of one category as an expandable list, with groups and the children inside
 * them. onCreate reads the arguments and uses typeId to choose one of two loaders. Both loaders
 * open a progress dialog. With no connection they build groups from cached level-2 rows under
 * typeId, each holding the rows whose father_id is that group's id. With a connection they POST a
 * JSON request and let JsonParserUtil build the groups. The groups live in listGroup, which
 * setListView binds to a new ColumnDataAdapter. A child tap opens one of three detail activities
 * with the chosen item in a "content" bundle.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarelor.data_nantong.activity.Data2DetailActivity;
import cn.quarelor.data_nantong.activity.Data3DetailActivity;
import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.adapter.ColumnDataAdapter;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment:中间项目列表
 */
public class ThreeListFragment extends Fragment implements ActionBarConfigurer.ActionBarConfigurerFactory {
    private ExpandableListView listView;
    private ColumnDataAdapter adapter;
    private String categoryTitle;
    private TextView noDataView;
    /**
     * onCreate replaces this instance with a client whose timeout is 180000 ms.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private Dialog netDialog;
    private int dataType;   //类别
    private String typeId;  //模板id
    /**
     * Used only as the target of each group's child query; its rows are copied out before the next
     * query.
     */
    private List<DataObject> listCate = new ArrayList<DataObject>();// 临时的缓存对象
    /**
     * Each group DataObject carries its own children through setChildDataObjectList; setListView
     * and the child click handler index into this list.
     */
    private List<DataObject> listGroup = new ArrayList<DataObject>();// 分组数据
    private String userId;
    private String fav_arename;
    private String fav_classname;


    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                return categoryTitle;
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

    /**
     * Needs arguments with a non-null Child_id, since typeId.equals runs on it directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryTitle = getArguments().getString(Constant.Child_name);
        typeId = getArguments().getString(Constant.Child_id);
        dataType = getArguments().getInt(Constant.Child_type);
        userId = getArguments().getString(Constant.User_id);
        fav_arename = getArguments().getString(Constant.Fav_areaname);
        fav_classname = getArguments().getString(Constant.Fav_classname);
        client = new AsyncHttpClient();
        client.setTimeout(180000);
        // For example, typeId "xsq" (one of SecondListFragment's built-in entries) goes to
        // getData_xs, while any id outside these five goes to getData.
        if (typeId.equals("ycs") || typeId.equals("jss") || typeId.equals("xsq") || typeId.equals("1234567") || typeId.equals("xzyq")) {
            getData_xs();
        } else {
            getData();
        }
    }

    /**
     * Runs after onCreateView, so the views exist. An offline load has already filled listGroup in
     * onCreate and shows now. An online load still shows noDataView here until its reply calls
     * setListView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListView();
    }


    // 数据从服务器获取或通过数据库获取
    private void getData() {
        netDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.attention)
                .setMessage(R.string.connect_server).setRotate().create();
        netDialog.show();

        if (!UtilsHelper.haveInternet()) {
            if (netDialog.isShowing()) {
                netDialog.dismiss();
            }
            listGroup.clear();
            List<DataObject> listDataObjects = new ArrayList<DataObject>();
            // Groups are rows of this type at child_level 2 whose father_id is typeId, ordered by
            // child_order.
            listDataObjects = new Select().from(DataObject.class).where("data_type = ? and child_level =? and father_id=? ORDER BY child_order ", dataType, 2, typeId).execute();
            for (DataObject dataObject : listDataObjects) {
                List<DataObject> list = new ArrayList<DataObject>();
                listCate.clear();
                // The child query has no child_level filter: any row of this type whose father_id
                // is the group's child_id is included.
                listCate = new Select().from(DataObject.class).where("father_id = ? and data_type = ?  ORDER BY child_order ", dataObject.getChild_id(), dataType).execute();
                // Copying into a new list before the next clear keeps each group's children
                // separate.
                list.addAll(listCate);
                dataObject.setChildDataObjectList(list);
                listGroup.add(dataObject);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // The request keys are typeId, dataType and userid.
                jsonObject.put("typeId", typeId);
                jsonObject.put("dataType", dataType);
                jsonObject.put("userid", userId);
                StringEntity entity = new StringEntity(jsonObject.toString());
                client.post(getActivity(), URLConstants.GETXMZB_URL, entity, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        // The dialog is dismissed but not set to null, so each call of getData
                        // builds a new one.
                        if (netDialog.isShowing()) {
                            netDialog.dismiss();
                        }
                        try {
                            // listGroup is cleared before the SUCCESS check, so any answer other
                            // than "TRUE" leaves it empty.
                            listGroup.clear();
                            String success = obj.getString("SUCCESS");
                            if ("TRUE".equals(success)) {
                                // Deletes only rows whose father_id is typeId, not the children
                                // under them.
                                new Delete().from(DataObject.class).where("data_type =? and father_id =?", dataType, typeId).execute();
                                JSONArray dataArray = obj.getJSONArray("DATA");
                                // The parser's list replaces listGroup, and the view is redrawn
                                // straight away without a handler.
                                listGroup = JsonParserUtil.getColumnCategoryData(dataArray, dataType);
                                setListView();
                            } else {
                                // Uses the same toast text as onFailure.
                                Toast.makeText(getActivity(), "澶辫触", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (netDialog.isShowing()) {
                            netDialog.dismiss();
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "澶辫触", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //按模板类型获取数据（ycs、jss、xsq、xzyq、1234567）
    private void getData_xs() {
        netDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.attention)
                .setMessage(R.string.connect_server).setRotate().create();
        netDialog.show();

        if (!UtilsHelper.haveInternet()) {
            if (netDialog.isShowing()) {
                netDialog.dismiss();
            }
            listGroup.clear();

            List<DataObject> listDataObjects = new ArrayList<DataObject>();
            listDataObjects = new Select().from(DataObject.class).where("data_type = ? and child_level =? and father_id=? ORDER BY child_order ", dataType, 2, typeId).execute();
            for (DataObject dataObject : listDataObjects) {
                List<DataObject> list = new ArrayList<DataObject>();
                listCate.clear();
                listCate = new Select().from(DataObject.class).where("father_id = ? and data_type = ?  ORDER BY child_order ", dataObject.getChild_id(), dataType).execute();
                list.addAll(listCate);
                dataObject.setChildDataObjectList(list);
                listGroup.add(dataObject);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // This request sends typeId under the key mblx and has no userid.
                jsonObject.put("mblx", typeId);
                jsonObject.put("dataType", dataType);
                StringEntity entity = new StringEntity(jsonObject.toString());
                // "1234567" posts to GETXMZB_URL_XSSS; the other four ids post to GETXMZB_URL_XS.
                String linkUrl = URLConstants.GETXMZB_URL_XS;
                if (typeId.equals("1234567")) {
                    linkUrl = URLConstants.GETXMZB_URL_XSSS;
                }
                client.post(getActivity(), linkUrl, entity, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        if (netDialog.isShowing()) {
                            netDialog.dismiss();
                        }
                        try {
                            // Unlike getData, the cached rows are deleted before the SUCCESS
                            // check, so an answer other than "TRUE" also drops them.
                            new Delete().from(DataObject.class).where("data_type =? and father_id =?", dataType, typeId).execute();
                            listGroup.clear();
                            String success = obj.getString("SUCCESS");
                            if ("TRUE".equals(success)) {
                                JSONArray dataArray = obj.getJSONArray("DATA");
                                // This parser also receives categoryTitle along with the data
                                // array and type.
                                listGroup = JsonParserUtil.getColumnCategoryData_XS(dataArray, dataType, categoryTitle);
                                setListView();
                            } else {
                                Toast.makeText(getActivity(), "澶辫触", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (netDialog.isShowing()) {
                            netDialog.dismiss();
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "澶辫触", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 控件数据加载
    public void setListView() {

        // Needs the views from onCreateView; it is called from onActivityCreated and again from
        // each successful reply.
        if (listGroup.size() == 0) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            // Each call builds a new adapter over the current listGroup, so groups start out
            // collapsed.
            adapter = new ColumnDataAdapter(listGroup, getActivity());
            listView.setAdapter(adapter);

            // A fresh adapter with no expanded groups makes getCount equal to the number of
            // groups.
            int groupCount = listView.getCount();
            // All groups are expanded only for "1234567"; this reads Child_id from the arguments
            // again, which is the same value as typeId.
            if (getArguments().getString(Constant.Child_id).equals("1234567")) {
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i);
                }
            }
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Finds the tapped item through its group's child list, which was set when
                    // listGroup was built.
                    DataObject dataObject = listGroup.get(groupPosition).getChildDataObjectList().get(childPosition);

                    Bundle bundle = new Bundle();
                    bundle.putString(Constant.Child_id, dataObject.getChild_id());
                    bundle.putString(Constant.Child_name, dataObject.getChild_name());
                    bundle.putString(Constant.Fav_areaname, fav_arename);
                    bundle.putString(Constant.Fav_classname, fav_classname);
                    // The group's name is passed as Fav_projectname, next to the area and class
                    // names that came in from the arguments.
                    bundle.putString(Constant.Fav_projectname, listGroup.get(groupPosition).getChild_name());
                    bundle.putInt(Constant.Child_type, dataType);
                    Intent intent;
                    // "ycs", "jss" and "xsq" open Data2DetailActivity, and "1234567" opens
                    // Data3DetailActivity, both with typeId in the bundle. Any other id, "xzyq"
                    // included, opens DataDetailActivity without typeId.
                    if (typeId.equals("ycs") || typeId.equals("jss") || typeId.equals("xsq")) {
                        bundle.putString(Constant.typeId, typeId);
                        intent = new Intent(getActivity(), Data2DetailActivity.class);
                    } else if (typeId.equals("1234567")) {
                        bundle.putString(Constant.typeId, typeId);
                        intent = new Intent(getActivity(), Data3DetailActivity.class);
                    } else {
                        intent = new Intent(getActivity(), DataDetailActivity.class);
                    }
                    // The receiving activity gets the marker "From"="ThreeList" and the bundle
                    // under the key "content".
                    intent.putExtra("From", "ThreeList");
                    intent.putExtra("content", bundle);
                    startActivity(intent);
                    // The slide animations come from the R class of the cn.com.quarelor.word
                    // package.
                    getActivity().overridePendingTransition(cn.com.quarelor.word.R.anim.push_left_in,
                            cn.com.quarelor.word.R.anim.push_left_out);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must provide an ExpandableListView with id android.R.id.list and a TextView
        // with id noDataView.
        View view = inflater.inflate(R.layout.second_listview, container, false);
        listView = (ExpandableListView) view.findViewById(android.R.id.list);
        noDataView = (TextView) view.findViewById(R.id.noDataView);

        return view;
    }

    /**
     * On any result it binds a new adapter over the current listGroup. Visibility, the child click
     * listener and the expansion of groups are not set again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter = new ColumnDataAdapter(listGroup, getActivity());
        listView.setAdapter(adapter);
    }
}
