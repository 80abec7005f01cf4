/*
 * Shows the signed-in user's subscribed data items as a pull-to-refresh list, and lets the user
 * search indicators by keyword, switching between the two lists and an empty-state label.
 * Subscription data comes from a JSON POST when a network is available, and from the local
 * ActiveAndroid table otherwise. Search works the same way, against its own endpoint or
 * DataObject.serachIndex. Network callbacks store their results in the result or searchList fields
 * and then post a message to the handler, which redraws the matching list. A LoginEvent on the
 * event bus, or a successful login through the login dialog, sets userId and triggers a new fetch.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarelor.data_nantong.MyApp;
import cn.quarelor.data_nantong.activity.DataDetailActivity;
import cn.quarelor.data_nantong.activity.InitActivity;
import cn.quarelor.data_nantong.adapter.CategoryDataAdapter;
import cn.quarelor.data_nantong.adapter.SerachCategoryAdapter;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.event.LoginEvent;
import cn.quarelor.data_nantong.fragment.listener.OnBackInterceptor;
import cn.quarelor.data_nantong.model.Constant;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.model.UserInfoObj;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_nantong.widget.PullToRefreshListView;
import cn.quarelor.data_nantong.widget.RefreshableListView;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订阅
 */
public class MyRssFragment extends ListFragment implements
        ActionBarConfigurer.ActionBarConfigurerFactory, OnBackInterceptor {
    /**
     * Directory under MyApp.BASE_PATH that is handed to SecondListFragment as "filepath" when a
     * subscription row is opened.
     */
    private static String MYDATA_PATH = MyApp.BASE_PATH + "myData/";
    /**
     * Progress dialog shared by the fetch, login and search calls. getData() and searchListView
     * put a new instance here before showing it, and the fetch callbacks dismiss it only if it is
     * still showing.
     */
    private Dialog netDialog;

    private AsyncHttpClient httpClient;
    private CategoryDataAdapter adapter;
    private SerachCategoryAdapter serachAdapter;
    private PullToRefreshListView refreshListView;
    private TextView noDataView;

    private ListView serachListView;
    private ImageButton serachImageButton;
    private EditText serachEditText;
    private String serachStr;

    private List<UserInfoObj> listUser;
    /**
     * Id of the current user, sent as "userid" in the subscription request and passed on to
     * SecondListFragment. It is set from the first stored UserInfoObj, from a login reply or from
     * a LoginEvent.
     */
    String userId;
    private String userName;
    private String passWd;

    /**
     * Rows of the subscription list. Each fetch replaces the whole list rather than appending to
     * it, and detailListener reads it by position.
     */
    private List<DataObject> result = new ArrayList<DataObject>();
    /**
     * Rows of the search list. Online searches clear and refill this same list object, while
     * offline searches replace it.
     */
    private List<DataObject> searchList = new ArrayList<DataObject>();
    /**
     * Type 2 selects subscription rows both in the server request and in the local data_type
     * column. Searches pass 0 instead, and detailListener forwards this value as Child_type.
     */
    private int dataType = 2;// 订阅

    /**
     * Created in onCreate on the main thread, so the list redraws it runs happen on that thread,
     * whichever callback posted the message.
     */
    private Handler handler;
    private static final int SET_LISTVIEW = 0;
    private static final int SET_SERACHLISTVIEW = 1;

    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {
            @Override
            public String getTitle() {
                return getString(R.string.my_rss);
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
                return null;
            }

            @Override
            public int getLeftDrawableId() {
                return 0;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so LoginEvents reach onMessageEvent for
        // the whole lifetime of the fragment.
        EventBus.getDefault().register(this);
        httpClient = new AsyncHttpClient();
        // The timeout is 30000 ms, i.e. 30 seconds, for every request this client makes.
        httpClient.setTimeout(30000);
        // Initial dialog, so a pull-to-refresh that passes netDialog has an instance even before
        // any getData() call has replaced it.
        netDialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.attention)
                .setMessage(R.string.connect_server).setRotate().create();
        adapter = new CategoryDataAdapter(getActivity());
        serachAdapter = new SerachCategoryAdapter(getActivity());// 搜索

        // Both list redraws go through this handler: SET_LISTVIEW shows the subscription list and
        // SET_SERACHLISTVIEW shows the search list. Any other message code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SET_LISTVIEW:
                        setListView();
                        break;
                    case SET_SERACHLISTVIEW:
                        setSearchListView();
                        break;
                }
            }

        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared so that the list starts empty until a fetch or the offline query fills it.
        result.clear();
        // Only the first stored user is used. With no stored user, or a null or empty id, nothing
        // is fetched and the list stays empty.
        listUser = new Select().from(UserInfoObj.class).execute();
        if (listUser.size() != 0) {
            userId = listUser.get(0).getUserId();

            if (userId != null && !"".equals(userId)) {
                getData();
            }
        }

        adapter.notifyDataSetChanged();
        // Runs after onCreateView, which has already looked up serachEditText, so the watcher can
        // be attached here.
        setSearchPart();
    }

    /**
     * 展示数据部分
     */
    private void setListView() {
        // An empty result hides both lists and shows noDataView instead, e.g. when a fetch returns
        // no rows.
        if (result.size() == 0) {
            refreshListView.setVisibility(View.GONE);
            serachListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            serachListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            // Each call binds the adapter, click listener and refresh task again, so it is safe to
            // call after every fetch and after the search text is cleared.
            adapter.initData(result);
            refreshListView.setAdapter(adapter);
            refreshListView.setOnItemClickListener(detailListener);
            // Pulling to refresh runs the subscription fetch again with the current userId. The
            // fetch callbacks call finishToRefersh to end the refresh state.
            refreshListView.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
                @Override
                public void onUpdateStart() {
                    AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
                        @Override
                        protected void onPreExecute() {
                            // queued on the UI thread, so the callbacks run there; the refresh
                            // ends when the response arrives
                            getData(httpClient, getActivity(),
                                    dataType, userId, netDialog);
                        }

                        @Override
                        protected Object doInBackground(
                                Object... params) {
                            // No background work is done here: the HTTP request is already
                            // asynchronous and was issued from onPreExecute.
                            return null;
                        }
                    };
                    task.execute();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout holds both the pull-to-refresh list, under the android.R.id.list id that
        // ListFragment uses, and the separate search list.
        View view = inflater.inflate(R.layout.layout_listview, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(android.R.id.list);
        noDataView = (TextView) view.findViewById(R.id.noDataView);

        serachListView = (ListView) view.findViewById(R.id.serachList);
        serachEditText = (EditText) view.findViewById(R.id.edit);
        serachImageButton = (ImageButton) view.findViewById(R.id.search);
        // A search starts only from this button, never from typing. The text is trimmed first, so
        // text made only of spaces counts as empty and is rejected in searchListView.
        serachImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serachStr = serachEditText.getText().toString().trim();
                searchListView(httpClient, serachStr, getActivity(), 0);// 数据类型默认为0
            }
        });
        return view;
    }

    /**
     * 设置展示搜索的数据
     */
    public void setSearchListView() {
        // With no search hits, both lists are hidden and noDataView is shown, the same empty state
        // as the subscription list.
        if (searchList.size() == 0) {
            refreshListView.setVisibility(View.GONE);
            serachListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.GONE);
            serachListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            serachAdapter.initData(searchList);
            serachListView.setAdapter(serachAdapter);
            serachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    DataObject dataObject = searchList.get(position);
                    // Only the part before the first comma becomes the display name, e.g. "GDP,Q1"
                    // gives "GDP"; a name with no comma is used whole.
                    String[] indexName = dataObject.getChild_name().split(",");
                    Bundle bundle = new Bundle();
                    bundle.putString(Constant.Child_id, dataObject.getChild_id());
                    bundle.putString(Constant.Child_name, indexName[0]);
                    bundle.putInt(Constant.Child_type, 0);// 搜索的是数据类型0的指标

                    // The bundle is nested under the "content" extra rather than passed as
                    // separate extras.
                    Intent intent = new Intent(getActivity(), DataDetailActivity.class);
                    intent.putExtra("content", bundle);
                    startActivity(intent);// data,这里传送的data里面是指标的一些基本属性
                }
            });
        }
    }

    /**
     * 监听输入变化部分
     */
    private void setSearchPart() {
        // Typing only tracks the text. When the text is cleared to length zero, the view falls
        // back to the subscription list.
        serachEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                Log.i("test", "onTextChanged");
                // Keeps the cursor at the end of the text after each change.
                serachEditText.setSelection(s.length());
                serachStr = s.toString();
                Log.i("test", "searchString------------------" + serachStr
                        + "--------searchString.length()---------"
                        + serachStr.length());
                if (serachStr.length() == 0) {
                    setListView();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackHandler() {
        // Back starts InitActivity, with enter and exit animations taken from the
        // cn.com.quarelor.word resources.
        Intent intent = new Intent();
        intent.setClass(getActivity(),InitActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(cn.com.quarelor.word.R.anim.push_left_out,
                cn.com.quarelor.word.R.anim.push_left_in);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 订阅获取数据--------------登录成功之后获取用户的订阅内容
     */
    private void getData() {
        // A fresh dialog is built and shown each time and stored in the field. The same instance
        // is passed to the request, so its callbacks dismiss this dialog.
        netDialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.attention)
                .setMessage(R.string.connect_server).setRotate().create();
        netDialog.show();
        getData(httpClient, getActivity(), dataType, userId, netDialog);
    }

    /**
     * 登录对话框
     */
    private void showLoginDialog() {
        // The fields are filled in from the first stored user. With no stored user they keep their
        // previous values, and empty values show hint text in place of a prefilled value.
        if (listUser.size() != 0) {
            userName = listUser.get(0).getUserName();
            passWd = listUser.get(0).getPassWd();
        }
        // A new builder is made on each call, so the dialog always reflects the currently stored
        // user.
        TwDialogBuilder builder = new TwDialogBuilder(getActivity()).setTitle("登录");
        final EditText et_userName;
        if (userName != null && !"".equals(userName)) {
            // 有用户名
            et_userName = builder.setUserNameEditView(null, userName);
        } else {
            // 无用户名
            et_userName = builder.setUserNameEditView("请填写账号", null);
        }

        final EditText et_passWd;
        if (passWd != null && !"".equals(passWd)) {
            // 有密码
            et_passWd = builder.setPasswdEditView(null, passWd);
        } else {
            // 无密码
            et_passWd = builder.setPasswdEditView("请填写密码", null);
        }
        builder.showLoginLayout();
        builder.setPositiveButton(
                cn.com.quarelor.word.R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        final String userName = et_userName.getText().toString();
                        final String passWd = et_passWd.getText().toString();

                        // 判断用户名和密码是否合法
                        boolean isChinese = UtilsHelper.isStringContainsChinese(userName);
                        boolean isNormalName = UtilsHelper.isNormalString(userName);
                        boolean isNormalPasswd = UtilsHelper.isNormalString(passWd);

                        // 空值判断
                        if ((userName == null || "".equals(userName)) ||
                                (passWd == null || "".equals(passWd))) {
                            Toast.makeText(getActivity(), "账号或密码不能为空!",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // This runs only after the empty check above. Chinese characters, or
                        // anything isNormalString rejects in either field, stop the login with a
                        // toast.
                        if (isChinese || !isNormalName || !isNormalPasswd) {
                            Toast.makeText(getActivity(), "账号或密码不合法!",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!UtilsHelper.haveInternet()) {
                            Toast.makeText(getActivity(), "无网络，请检查网络状态!",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The name and password are concatenated as typed between the LOGIN_URL
                        // and LOGIN_URL_B parts, and the request carries no body.
                        String urlString = URLConstants.LOGIN_URL_A
                                + URLConstants.LOGIN_URL + userName
                                + URLConstants.LOGIN_URL_B + passWd;
                        // The shared progress dialog is shown while the login request runs, and
                        // both callbacks dismiss it.
                        netDialog.show();
                        httpClient.post(urlString,
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String content) {
                                        netDialog.dismiss();
                                        // An empty reply gets the same network-error toast as a
                                        // failed request.
                                        if (content == null || content.length() == 0) {
                                            Toast.makeText(getActivity(),
                                                    "网络异常，请联系管理员", Toast.LENGTH_LONG)
                                                    .show();
                                            return;
                                        }

                                        try {
                                            JSONObject json = new JSONObject(
                                                    content);
                                            if ("TRUE".equals(json
                                                    .getString("SUCCESS"))) {// 如果连接到服务器、数据请求成功
                                                // 登录成功之后,删除之前存储的userInfo信息，存储登陆之后这个人的数据
                                                new Delete()
                                                        .from(UserInfoObj.class)
                                                        .execute();
                                                // userId comes from the parsed reply and feeds the
                                                // getData() call that follows, which opens its own
                                                // progress dialog.
                                                UserInfoObj userInfo = JsonParserUtil.getUserInfo(json, userName, passWd);
                                                userId = userInfo.getUserId();
                                                getData();
                                                // The login dialog is dismissed only in this branch;
                                                // a reply that is not TRUE, or one that fails to
                                                // parse, leaves it as it is.
                                                dialog.dismiss();
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        "网络异常，请联系管理员",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(),
                                                    "无法登录，请联系管理员",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        error.printStackTrace();
                                        netDialog.dismiss();
                                        Toast.makeText(getActivity(),
                                                "网络异常，请联系管理员!", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                });
                    }
                }).setNegativeButton(R.string.soft_update_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a body such as {"username":"a","password":"b"}. If a put fails, the string is still
     * returned with whatever keys were added.
     */
    private String requestJson(String userName, String passwd) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("username", userName);
            jsonobj.put("password", passwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobj.toString();
    }

    @SuppressWarnings("deprecation")
    private void getData(AsyncHttpClient client, final Context context,
                         final int dataType, String userId, final Dialog netDialog) {
        // Offline, no request is made. The dialog and refresh state are closed first, then the
        // list is read from cached rows with this dataType and child_level 0.
        if (!UtilsHelper.haveInternet()) {// 没网络,只需要订阅内容，直接取本地数据
            if (netDialog != null && netDialog.isShowing()) {
                netDialog.dismiss();
            }
            refreshListView.finishToRefersh(true);
            result = new Select()
                    .from(DataObject.class)
                    .where("data_type=? and child_level=?", dataType, 0)
                    .execute();
            if (result == null) {
                Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            }
            // The redraw is posted even when the query finds nothing, so the empty state still
            // appears.
            handler.sendEmptyMessage(SET_LISTVIEW);
            return;
        }

        try {
            // Request body, e.g. {"dataType":2,"userid":"42"} for a subscription fetch.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dataType", dataType);
            jsonObject.put("userid", userId);
            StringEntity entity = new StringEntity(jsonObject.toString());
            client.post(context, URLConstants.GETDQ_URL, entity, null,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObj) {
                            // The dialog and refresh state are closed before parsing, so both end
                            // even when the reply is not TRUE or fails to parse.
                            if (netDialog != null && netDialog.isShowing()) {
                                netDialog.dismiss();
                            }
                            refreshListView.finishToRefersh(true);
                            try {
                                // This local result holds the SUCCESS flag and hides the list
                                // field, which is why the assignment below names
                                // MyRssFragment.this.result.
                                String result = jsonObj.getString("SUCCESS");
                                if ("TRUE".equals(result)) {
                                    JSONArray jsonArray = jsonObj
                                            .getJSONArray("DATA");
                                    // Cached rows for this type and level 0 are removed before the
                                    // DATA array of the reply is turned into the new result.
                                    new Delete()
                                            .from(DataObject.class)
                                            .where("data_type =? and child_level =?",
                                                    dataType, 0).execute();
                                    // The parsed list replaces the field rather than being merged
                                    // into it.
                                    MyRssFragment.this.result = JsonParserUtil.getCategoryData(jsonArray, dataType);
                                    MyRssFragment.this.handler.sendEmptyMessage(SET_LISTVIEW);
                                } else {
                                    Toast.makeText(context, "请求服务器错误",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            if (netDialog != null && netDialog.isShowing()) {
                                netDialog.dismiss();
                            }
                            refreshListView.finishToRefersh(true);
                            // getActivity() returns null once the fragment has detached, so the
                            // toast is skipped in that case.
                            if (context != null)
                                Toast.makeText(context, "连接服务器异常",
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指标搜索,需要发送类型以及关键词两个参数
     */
    private void searchListView(AsyncHttpClient client, String serachStr,
                                final Context context, int dataType) {
        // A null or empty keyword stops here with a toast. The button trims the text first, so
        // blank input also ends here.
        if (serachStr == null || "".equals(serachStr)) {
            Toast.makeText(context, "请输入搜索名称", Toast.LENGTH_LONG).show();
            return;
        }

        // 无网络情况
        if (!UtilsHelper.haveInternet()) {
            // Offline search goes to DataObject.serachIndex with the same keyword and type, and
            // replaces searchList.
            searchList = DataObject.serachIndex(serachStr, dataType);
            handler.sendEmptyMessage(SET_SERACHLISTVIEW);
            return;
        }

        // 有网络情况
        netDialog = new TwDialogBuilder(context)
                .setTitle(R.string.attention).setMessage(R.string.searching)
                .setRotate().create();
        // A search dialog replaces the shared netDialog field. The callbacks below read the field,
        // so they dismiss whichever dialog it holds when they run.
        netDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("searchStr", serachStr);
            jsonObject.put("dataType", dataType);
            // Body such as {"searchStr":"GDP","dataType":0}, encoded as UTF-8 so that Chinese
            // keywords are sent as typed.
            StringEntity entity = new StringEntity(jsonObject.toString(),
                    "utf-8");
            client.post(context, URLConstants.SERACH_URL, entity, null,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            if (netDialog.isShowing()) {
                                netDialog.dismiss();
                            }
                            try {
                                String result = response.getString("SUCCESS");
                                // The list is cleared before the flag is checked, so a reply that
                                // is not TRUE leaves it empty, and no redraw is posted.
                                searchList.clear();
                                if ("TRUE".equals(result)) {
                                    JSONArray jsonArray = response
                                            .getJSONArray("DATA");
                                    // Each DATA item maps FATHERID, INDEXID, INDEXNAME and
                                    // INDEXORDER onto a new DataObject. INDEXORDER arrives as a
                                    // string and is parsed to an int, e.g. "3" becomes 3.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);
                                        DataObject dataObject = new DataObject();
                                        String fatherId = jsonObject
                                                .getString("FATHERID");
                                        String indexId = jsonObject
                                                .getString("INDEXID");
                                        String indexName = jsonObject
                                                .getString("INDEXNAME");
                                        String indexOrder = jsonObject
                                                .getString("INDEXORDER");
                                        dataObject.setFather_id(fatherId);
                                        dataObject.setChild_id(indexId);
                                        dataObject.setChild_name(indexName);
                                        dataObject.setChild_order(Integer
                                                .parseInt(indexOrder));
                                        searchList.add(dataObject);
                                    }
                                    MyRssFragment.this.handler.sendEmptyMessage(SET_SERACHLISTVIEW);
                                } else {
                                    Toast.makeText(context, "无匹配指标内容",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed item ends the loop; items added before it stay in
                                // searchList, and no redraw is posted.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            if (netDialog.isShowing()) {
                                netDialog.dismiss();
                            }
                            Toast.makeText(context, "连接服务器异常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 详细指标部分,传递指标id、名称以及对应类型
     */
    private AdapterView.OnItemClickListener detailListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Bundle bundle = new Bundle();
            // The position is shifted by one before indexing result, so list position 1 opens
            // result.get(0).
            DataObject dataObject = result.get(position - 1);
            bundle.putString(Constant.Child_id, dataObject.getChild_id());
            bundle.putString(Constant.Fav_areaname,dataObject.getChild_name());
            bundle.putInt(Constant.Child_type, dataType);
            // Child_name carries the my_rss title, while the row's own name goes under
            // Fav_areaname.
            bundle.putString(Constant.Child_name, getString(R.string.my_rss));
            bundle.putString(Constant.User_id, userId);
            bundle.putString("filepath", MYDATA_PATH);

            // Opens SecondListFragment through this fragment's manager, with the bundle built
            // above.
            FragmentUtil.navigateTo(getFragmentManager(),
                    new SecondListFragment(), bundle);

        }
    };

    /**
     * Runs on the main thread. It reloads the stored users and fetches the subscriptions of the
     * first one, so at least one UserInfoObj must be stored when the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        listUser = new Select().from(UserInfoObj.class).execute();
        userId = listUser.get(0).getUserId();
        getData();
    }
}
