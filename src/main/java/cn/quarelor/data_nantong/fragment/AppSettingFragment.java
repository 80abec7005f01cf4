/*
 * Builds the settings screen as a list of menu rows plus a footer holding a login/logout button
 * and an exit button. The rows depend on URLConstants.CODE_TYPE, and clicks on them open other
 * fragments, start an app update check or run the offline download. The offline download shares
 * count, isSuccess and downloadDialog across calls. downloadOffLine clears the local tables,
 * starts one OutLineDownLoad per download name, and each dismissDownloadDialog call advances the
 * progress until all have reported. Login state is the user id on the first stored UserInfoObj
 * row, and it is re-read on every resume, click and logout so the button label matches the
 * database.
 */
package cn.quarelor.data_nantong.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.framework.tools.UpdateApk;
import cn.com.quarelor.word.R;
import cn.quarelor.data_nantong.activity.LoginActivity;
import cn.quarelor.data_nantong.adapter.SimplePreferenceAdapter;
import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.event.LoginEvent;
import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_nantong.model.IndexDetailObject;
import cn.quarelor.data_nantong.model.SimpleMenuItem;
import cn.quarelor.data_nantong.model.UserInfoObj;
import cn.quarelor.data_nantong.tools.DownloadOfflineSharePreference;
import cn.quarelor.data_nantong.tools.UpdateManager;
import cn.quarelor.data_nantong.update.OutLineDownLoad;
import cn.quarelor.data_nantong.update.ParseXmlService;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.quarelor.data_nantong.util.LogUtil;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as an ActionBarConfigurer factory, so the hosting screen can ask it for the action
 * bar contents.
 */
public class AppSettingFragment extends ListFragment implements ActionBarConfigurer.ActionBarConfigurerFactory {

    /**
     * Holds the menu rows built in onCreate; refreshed after the offline download completes.
     */
    private SimplePreferenceAdapter simpleAdapter;
    /**
     * Login/logout button in the list footer; its label is reset from onResume, logout, a
     * successful login and LoginEvent, so it must exist before any of those run.
     */
    private Button button;
    /**
     * Reloaded from the database before each use instead of being cached, because other screens
     * can change the stored user.
     */
    private List<UserInfoObj> listUser;
	private String userName;
	private String passWd;
	private Dialog netDialog;
	private Dialog exitDialog;
	private Dialog logoutDialog;
	private AsyncHttpClient client;
    private OutLineDownLoad load;
    /**
     * Keeps "1" unless the package lookup in onCreate succeeds.
     */
    private String  versionName  = "1";
    private HttpURLConnection conn;
	private InputStream inputStream;
	private ParseXmlService service;
	private URL urll;
	private UpdateVersion updateVersion;
    /**
     * Cleared only through downIsFail; its value when the last download reports is what gets
     * persisted as the success flag.
     */
    private boolean isSuccess = false;
    /**
     * Number of finished downloads in the current run, reset to zero when a run starts.
     */
    private int count = 0;
    /**
     * Non-null only while a progress dialog exists; the dismiss listener nulls it, so
     * getDownloadingState becomes false once the user cancels.
     */
    public ProgressDialog downloadDialog;

    /**
     * Action bar with no side icons or text, only the title from the set string.
     */
    @Override
    public ActionBarConfigurer getActionBarConfigurer() {
        return new ActionBarConfigurer() {
            @Override
            public int getLeftDrawableId() {
                return 0;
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
            public String getRightText() {
                return null;
            }

            @Override
            public String getTitle() {
                return getString(cn.quarelor.data_yancheng.R.string.set);
            }

        };
    }






    /**
     * Registers for events, reads the version name, builds the menu rows for the current CODE_TYPE
     * and creates the HTTP client used for login requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; registering twice on the same bus would throw,
        // so this must stay in a once-per-instance callback.
        EventBus.getDefault().register(this);
        ArrayList<Object> items = new ArrayList<Object>();


        // A NameNotFoundException is only logged, which leaves versionName at its default.
        try {
            PackageInfo pi=getActivity().getPackageManager().getPackageInfo("cn.com.quarelor.data_qidong", PackageManager.GET_ACTIVITIES);
            versionName =pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SimpleMenuItem supportItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.support, null);
        supportItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.ic_setting_4));
        items.add(supportItem);


        SimpleMenuItem aboutItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.about, null);
        aboutItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.ic_setting_5));
        // About and help rows appear only for CODE_TYPE "sjqd", while the share row below appears
        // for every other type. For example, with "sjgy" the list reads support, favourites,
        // download, share, phone, update.
        if(URLConstants.CODE_TYPE.equals("sjqd")){
        	items.add(aboutItem);
        }
        
        SimpleMenuItem helpItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.help, null);
        helpItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.ic_setting_6));
        if(URLConstants.CODE_TYPE.equals("sjqd")){
        	items.add(helpItem);
        }
        
        SimpleMenuItem favItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.my_fav, null);
        favItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.myfavs));
        items.add(favItem);

        // 离线下载放在第三行，下载完成后 updateItem(2) 刷新它的更新时间
        SimpleMenuItem downloadItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.downoutline, null);
        downloadItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.ic_setting_5));
        items.add(downloadItem);

        
        SimpleMenuItem shareItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.code, null);
        shareItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.my_share));
        if(!URLConstants.CODE_TYPE.equals("sjqd")){
        	items.add(shareItem);
        }
        
        SimpleMenuItem phoneItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.phoneus, null);
        phoneItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.phone));
        // The contact row is added only for "sjgy".
        if(URLConstants.CODE_TYPE.equals("sjgy")){
        	items.add(phoneItem);
        }


        SimpleMenuItem updateItem = new SimpleMenuItem(cn.quarelor.data_yancheng.R.string.check_update, null);
        updateItem.setBitmap(BitmapFactory.decodeResource(getResources(), cn.quarelor.data_yancheng.R.drawable.ic_setting_6));
        items.add(updateItem);

        // Rows go through the adapter rather than a plain array adapter, so each row can carry its
        // bitmap.
        simpleAdapter = new SimplePreferenceAdapter(getActivity());
        simpleAdapter.addItems(items);
        setListAdapter(simpleAdapter);

        // A 30 second timeout, given in milliseconds, applies to every request made by this
        // client.
        client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
    }

    /**
     * The click listener is attached here and not in onCreateView, because getListView needs the
     * view already created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched by their string resource id, not by position, so the optional
                // rows can shift positions without breaking the mapping. The footer returns no
                // SimpleMenuItem and is ignored by the instanceof check.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof SimpleMenuItem) {
                    SimpleMenuItem item = (SimpleMenuItem) object;
                    switch (item.getStringId()) {
                        case cn.quarelor.data_yancheng.R.string.check_update:
                            checkUpdate();
                            break;
                        case cn.quarelor.data_yancheng.R.string.about:
                            FragmentUtil.navigateTo(getFragmentManager(), new AboutFragment(), null);
                            break;
                        case cn.quarelor.data_yancheng.R.string.support:
                        	FragmentUtil.navigateTo(getFragmentManager(), new AboutUsFragement(), null);
                            break;
                        case cn.quarelor.data_yancheng.R.string.help:
                        	FragmentUtil.navigateTo(getFragmentManager(), new HelpFragment(), null);
                            break;
                        case cn.quarelor.data_yancheng.R.string.my_fav:
                            FragmentUtil.navigateTo(getFragmentManager(), new MyFavFragment(), null);
                            break;
                            //联系我们
                        case cn.quarelor.data_yancheng.R.string.phoneus:
                        	Bundle bundles = new Bundle();
                        	bundles.putString("url", URLConstants.PHONE_US);
                            bundles.putString("title", "联系我们");
                        	// Only CODE_TYPE "sjlyg" gets the native fragment; every other type
                        	// loads the same URL and title in a WebViewFragment.
                        	if(URLConstants.CODE_TYPE.equals("sjlyg")){	
                        		FragmentUtil.navigateTo(getFragmentManager(), new PhoneFragment(), bundles);
                        	}else{
                        		FragmentUtil.navigateTo(getFragmentManager(), new WebViewFragment(), bundles);
                        	}
                        	break;
                        case cn.quarelor.data_yancheng.R.string.code:
                        	Bundle bundle = new Bundle();
                        	bundle.putString("url", URLConstants.CODE_SHARE);
                            bundle.putString("title", "二维码分享");
                        	if(URLConstants.CODE_TYPE.equals("sjlyg")){
                        		 FragmentUtil.navigateTo(getFragmentManager(), new CodeFragment(), bundle);
                        	}else{
                        		 FragmentUtil.navigateTo(getFragmentManager(), new WebViewFragment(), bundle);
                        	}
                        	break;
                        case cn.quarelor.data_yancheng.R.string.downoutline:
                        	// The download is refused without a connection, so no progress dialog
                        	// opens and no tables are cleared.
                        	if(UtilsHelper.haveInternet()){
                        		downloadOffLine();
                            }else{
                            	LogUtil.showToast("网络未连接，下载失败");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Starts an offline download run unless the preferences say the data is current and the last
     * run succeeded.
     */
    private void downloadOffLine() {
        // Each run starts as successful with zero finished downloads; failures reported through
        // downIsFail during the run flip the flag.
        isSuccess = true;
        count = 0;
        boolean need = DownloadOfflineSharePreference.needToUpdate();
        boolean success = DownloadOfflineSharePreference.getIsSuccess();
        // Both conditions must hold to skip: if the update time has expired or the last run
        // failed, a new download begins.
        if (!need && success) {
            LogUtil.showToast("当前数据是最新的。");
        } else {
            showDownloadDialog();
            // Runs only when the dialog is actually showing after show(); otherwise nothing is
            // cleared and the user is told the download was cancelled.
            if (getDownloadingState()) {
                // The update time is stored before the data arrives, and the old IndexDetailObject
                // and DataObject rows are deleted, so the new download replaces them instead of
                // adding to them.
                DownloadOfflineSharePreference.putUpdateTime();
                new Delete().from(IndexDetailObject.class).execute();
                new Delete().from(DataObject.class).execute();
                int length = URLConstants.URL_DOWNLOAD_NAMES.length;
                downloadDialog.setMax(100);
                // One loader per entry in URL_DOWNLOAD_NAMES, each given its index and this
                // fragment. The field keeps only the last loader created.
                for (int i = 0; i < length; i++) {
                    load = new OutLineDownLoad(this, i);
                    load.downLoadData();
                }
            } else {
                LogUtil.showToast("下载已取消");
            }
        }
    }

    /**
     * Marks the current run as failed; the flag is persisted only when the last download reports
     * to dismissDownloadDialog.
     */
    public void downIsFail() {
        isSuccess = false;
    }

    /**
     * Reuses the existing dialog if there is one; a cancelable dialog lets the user back out, and
     * the dismiss listener drops the reference.
     */
    private void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new ProgressDialog(getActivity());
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setTitle("提示");
            downloadDialog.setMessage(getResources().getString(
                    cn.quarelor.data_yancheng.R.string.dialog_message_download_offline));
            downloadDialog.setIndeterminate(false);
            downloadDialog.setCancelable(true);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloadDialog = null;
                }
            });
        }
        downloadDialog.show();
    }

    /**
     * Counts one finished download per call and advances the progress bar, but only while the
     * dialog is visible. The last call saves the success flag, closes the dialog and refreshes row
     * 2.
     */
    public void dismissDownloadDialog() {
        count++;
        if (getDownloadingState()) {
            // Each step is 100 divided by the number of names, using integer division. With 4
            // names the step is 25, so after the third call the bar shows 75.
            int pro = count * (100 / URLConstants.URL_DOWNLOAD_NAMES.length);
            LogUtil.showDebugLog(pro + "");
            downloadDialog.setProgress(pro);
        }
        // The completion branch runs even if the dialog was cancelled, so the success flag and the
        // toast still follow the last report.
        if (count == URLConstants.URL_DOWNLOAD_NAMES.length) {
            DownloadOfflineSharePreference.putIsSuccess(isSuccess);
            LogUtil.showToast("离线数据下载完成,请继续操作。");
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            simpleAdapter.updateItem(2);
        }
    }

    /**
     * True only while the progress dialog exists and is on screen; a cancelled or dismissed dialog
     * reads as not downloading.
     */
    public boolean getDownloadingState() {
        return (null != downloadDialog && downloadDialog.isShowing());
    }

    /**
     * Starts the update check through UpdateApk when an update URL is configured.
     */
    private void checkUpdate() {

        // A blank UPDATE_URL skips the check and shows a toast instead.
        if (!URLConstants.UPDATE_URL.equals("")) {
            // The server base comes from the update.server system property, with a built-in
            // default, and the XML path is appended to it.
            new cn.com.quarelor.framework.tools.UpdateApk(getActivity(), System.getProperty("update.server", "http://203.0.113.10:9001") + "/ipad/ycdata.xml").checkAPP(true);
        } else {
            Toast.makeText(getActivity(), "请服务器设置更新地址", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Keeps the last parsed map; a failed fetch returns whatever was stored before, which is null
	 * if no fetch has succeeded.
	 */
	HashMap<String, String> mHashMap;
    /**
     * Fetches the update XML with a GET request and parses it into a map through ParseXmlService.
     * It does network I/O, so it must run off the main thread, as UpdateVersion does.
     */
    private HashMap<String, String> getXMLHashMap(String updateURL) {

		try {
			urll = new URL(updateURL);
			conn = (HttpURLConnection) urll.openConnection();

			// The read timeout is 5 seconds and caching is off, so every call reads fresh XML from
			// the server.
			conn.setReadTimeout(5 * 1000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			inputStream = conn.getInputStream();
			service = new ParseXmlService();
			mHashMap = service.parseXml(inputStream);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mHashMap;
	}

    /**
     * Inflates the list layout and adds a footer with the login/logout button and the exit button.
     * The login label comes from the first stored user row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(cn.quarelor.data_yancheng.R.layout.list_view, container, false);
        // The base spacing is 10dp converted to pixels: the list's top padding is half of it, the
        // footer padding is double, and button height is four times it.
        int padding = DisplayUtil.convertDIP2PX(10);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setPadding(0, padding/2, 0, 0);
        lv.setDivider(null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        LinearLayout footContainer = new LinearLayout(getActivity());
        footContainer.setOrientation(LinearLayout.VERTICAL);
        footContainer.setLayoutParams(lp);
        footContainer.setPadding(padding*2, padding*2, padding*2, padding*2);
        button = new Button(getActivity());
        button.setHeight(padding * 4);
        //登录按钮
        listUser = new Select().from(UserInfoObj.class).execute();
		// A stored row with a null or empty user id counts as logged out, the same as having no
		// row at all.
		if (listUser.size() != 0) {
			String userid = listUser.get(0).getUserId();
			if (userid != null&& !"".equals(userid)) {
				// 有用户登录
				button.setText(cn.quarelor.data_yancheng.R.string.loginout);
			} else {
				// 没有用户登录
				button.setText(R.string.login);
			} 
		} else {
			// 没有用户登录
			button.setText(R.string.login);
		}
        button.setBackgroundResource(cn.quarelor.data_yancheng.R.drawable.btn_login);
        button.setLayoutParams(lp);
        button.setTextSize(18);
        button.setTextColor(getResources().getColor(cn.quarelor.data_yancheng.R.color.white));
        button.setGravity(Gravity.CENTER);
        // The shared listener decides between logout and login at click time, not from the label,
        // so a stale label cannot send the user the wrong way.
        button.setOnClickListener(onClickListener);
        footContainer.addView(button);
        
        //退出按钮
        Button exitButton = new Button(getActivity());
        exitButton.setHeight(padding * 4);
        exitButton.setText(cn.quarelor.data_yancheng.R.string.exit_app);
        exitButton.setBackgroundResource(cn.quarelor.data_yancheng.R.drawable.btn_logout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 15dp gap above the exit button separates it from the login button.
        params.setMargins(0, DisplayUtil.convertDIP2PX(15), 0, 0);
        exitButton.setLayoutParams(params);
        exitButton.setTextSize(18);
        exitButton.setTextColor(getResources().getColor(cn.quarelor.data_yancheng.R.color.white));
        exitButton.setGravity(Gravity.CENTER);
        exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog();
			}
		});
        footContainer.addView(exitButton);
        footContainer.setGravity(Gravity.BOTTOM);
        // As a footer the buttons scroll with the menu rows.
        lv.addFooterView(footContainer);
        return view;
    }

    /**
     * Re-checks the stored user on return to this screen, so a login or logout done elsewhere
     * updates the label.
     */
    @Override
	public void onResume() {
		super.onResume();
		listUser = new Select().from(UserInfoObj.class).execute();
		if (listUser.size() != 0) {
			String userid = listUser.get(0).getUserId();
			if (userid != null && !"".equals(userid)) {
				// 有用户登录
				button.setText(cn.quarelor.data_yancheng.R.string.loginout);
			} else {
				// 没有用户登录
				button.setText(R.string.login);
			} 
		} else {
			// 没有用户登录
			button.setText(R.string.login);
		}
	}
    
    /**
     * Logged in: asks to confirm logout. Logged out or no row: opens LoginActivity with a slide-in
     * animation.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	listUser = new Select().from(UserInfoObj.class).execute();
			if (listUser.size() != 0) {
				String userid = listUser.get(0).getUserId();
				if (userid != null && !"".equals(userid)) {
					// 有用户登录
					logoutdialog();
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
        }
    };
    
    /**
     * The confirm dialog is built once and reused. Confirming blanks the user id of the first row
     * and saves it, keeping the row, so the stored name and password can still prefill the login
     * form.
     */
    private void logoutdialog() {
        if (logoutDialog == null) {
            logoutDialog = new TwDialogBuilder(getActivity()).setTitle(cn.quarelor.data_yancheng.R.string.attention)
                    .setMessage(cn.quarelor.data_yancheng.R.string.logout)
                    .setPositiveButton(cn.quarelor.data_yancheng.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	listUser = new Select().from(UserInfoObj.class).execute();
                			if (listUser.size() != 0) {
                				// Only the id is cleared; this is what every login check in this
                				// class reads as logged out.
                				listUser.get(0).setUserId("");
                				listUser.get(0).save();
                				button.setText(R.string.login);
                			} 
                        }
                    }).setNegativeButton(cn.quarelor.data_yancheng.R.string.soft_update_cancel, null).create();
        }
        logoutDialog.show();
    }
	
    /**
     * Built once and reused; confirming calls System.exit(0), which ends the whole process rather
     * than just this screen.
     */
    private void exitDialog() {
        if (exitDialog == null) {
            exitDialog = new TwDialogBuilder(getActivity()).setTitle(cn.quarelor.data_yancheng.R.string.attention)
                    .setMessage(cn.quarelor.data_yancheng.R.string.exit_application)
                    .setPositiveButton(cn.quarelor.data_yancheng.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	System.exit(0);
                        }
                    }).setNegativeButton(cn.quarelor.data_yancheng.R.string.soft_update_cancel, null).create();
        }
        exitDialog.show();
    }
    
    /**
     * Shows a login dialog prefilled from the first stored user row, checks the input, and posts
     * the credentials to the login URL. A progress dialog stays up while the request runs.
     */
    private void showLoginDialog(){
		// The progress dialog is created lazily and kept for later attempts.
		if(netDialog==null){
			netDialog=new TwDialogBuilder(getActivity()).setTitle(cn.quarelor.data_yancheng.R.string.attention)
                    .setMessage(cn.quarelor.data_yancheng.R.string.connect_server).setRotate().create();
		}
		
		// Name and password stay from earlier calls if no row exists now, because they are fields
		// and are not reset here.
		listUser = new Select().from(UserInfoObj.class).execute();
		if (listUser.size() != 0) {
			userName=listUser.get(0).getUserName();
			passWd=listUser.get(0).getPassWd();
		}
		TwDialogBuilder builder = new TwDialogBuilder(getActivity()).setTitle("登录");
		final EditText userNameEdit;
		final EditText passWdEdit;
		if (userName != null && !"".equals(userName)) {
			userNameEdit = builder.setUserNameEditView(null, userName);
		} else {
			userNameEdit=builder.setUserNameEditView("请填写账号", null);
		}

		if (passWd != null && !"".equals(passWd)) {
			passWdEdit = builder.setPasswdEditView(null, passWd);
		} else {
			passWdEdit = builder.setPasswdEditView("请填写密码", null);
		}
		builder.showLoginLayout();
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				final String userName = userNameEdit.getText().toString();
				final String passWd = passWdEdit.getText().toString();
				boolean isChinese=UtilsHelper.isStringContainsChinese(userName);
				// Checks run in order: spaces in either field or a semicolon in the password, then
				// empty fields, then Chinese characters in the name. Only the first failing rule
				// shows its toast.
				if (userName.contains(" ") || passWd.contains(" ") || passWd.contains(";")) {
						Toast.makeText(getActivity(), "账号或密码不能包含空格!",Toast.LENGTH_SHORT).show();
				} else if (userName == null || "".equals(userName) || passWd == null || "".equals(passWd)) {
					Toast.makeText(getActivity(), "账号或密码不能为空!",
							Toast.LENGTH_SHORT).show();
				}else if(isChinese){
					Toast.makeText(getActivity(), "账号不可输入中文字符!",
							Toast.LENGTH_SHORT).show();
				}else {
					netDialog.show();
					// Name and password are joined directly into the URL between the LOGIN_URL
					// pieces, with no encoding.
					String url = URLConstants.LOGIN_URL_A
                            + URLConstants.LOGIN_URL + userName
                            + URLConstants.LOGIN_URL_B + passWd;
					// Without a network the request is skipped, but the progress dialog shown
					// above is not dismissed on this path.
					if (UtilsHelper.haveInternet()) {
						client.post(url, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String response) {
								netDialog.dismiss();
								if (response != null && response.length() != 0) {
									JSONObject json;
									try {
										json = new JSONObject(response);
										// Only the exact string "TRUE" in SUCCESS counts as a
										// login; any other value shows the network error toast and
										// keeps the dialog open.
										if ("TRUE".equals(json.getString("SUCCESS"))) {
											
											// All stored user rows are deleted before the response
											// and the entered credentials go to
											// JsonParserUtil.getUserInfo, so no earlier user's
											// rows remain.
											new Delete().from(UserInfoObj.class).execute();
											JsonParserUtil.getUserInfo(json, userName, passWd);
											dialog.dismiss();
											button.setText(cn.quarelor.data_yancheng.R.string.loginout);
										}else{
											// A duration of 1 equals Toast.LENGTH_LONG.
											Toast.makeText(getActivity(), "网络异常，请联系管理员", 1).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getActivity(), "无法登录，请联系管理员", 1).show();
									}
								}else{
									Toast.makeText(getActivity(), "网络异常，请联系管理员", 1).show();
								}
							}

							@Override
							public void onFailure(Throwable error) {
								error.printStackTrace();
								netDialog.dismiss();
								Toast.makeText(getActivity(), "网络异常，请联系管理员!",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Toast.makeText(getActivity(), "无网络，请检查网络状态!",
								Toast.LENGTH_SHORT).show();
					}	
				}
			}
		}).setNegativeButton(cn.quarelor.data_yancheng.R.string.soft_update_cancel, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// A new login dialog is built on every call; only the progress dialog is reused.
		Dialog dialog = builder.create();
		dialog.show();
	}
	

    /**
     * Delivered on the main thread, so the button can be changed directly; any LoginEvent switches
     * the label to logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        button.setText(cn.quarelor.data_yancheng.R.string.loginout);
    }

    /**
     * Cancels pending requests tied to the activity without interrupting ones already running,
     * then unregisters from the bus, matching the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
		client.cancelRequests(getActivity(), false);
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Runs getXMLHashMap on a background thread and hands the resulting map to UpdateManager on
     * the UI thread. The URL is the first execute argument.
     */
    class UpdateVersion extends AsyncTask<String, Void, HashMap<String, String>>{

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			return getXMLHashMap(params[0]);
		}
		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			UpdateManager mUpdateManager = new UpdateManager(getActivity(), result);
			mUpdateManager.checkUpdate();
		}
    }
}
