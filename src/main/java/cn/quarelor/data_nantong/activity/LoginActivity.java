/*
 * A login screen that pre-fills the account and password from the first stored UserInfoObj row and
 * checks the typed input before sending it. It posts the input to the login URL with
 * AsyncHttpClient. On a JSON reply whose SUCCESS is "TRUE", it empties the UserInfoObj table,
 * passes the reply to JsonParserUtil.getUserInfo, broadcasts LoginEvent on EventBus and closes.
 * The left action-bar button backs out, and onDestroy cancels requests tied to this activity.
 */
package cn.quarelor.data_nantong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.quarelor.data_nantong.connect.JsonParserUtil;
import cn.quarelor.data_nantong.event.LoginEvent;
import cn.quarelor.data_nantong.model.UserInfoObj;
import cn.quarelor.data_nantong.util.URLConstants;
import cn.quarelor.data_nantong.util.UtilsHelper;
import cn.quarelor.data_nantong.view.TwDialogBuilder;
import cn.quarelor.data_yancheng.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener  {
	@BindView(R.id.action_bar_button_right)
	 Button action_bar_button_right;
    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.action_bar_textview_title)
 	 TextView action_bar_textview_title;
    @BindView(R.id.text_username)
 	 EditText et_userName;
    @BindView(R.id.text_pwd)
  	 EditText et_passWd;
    @BindView(R.id.action_bar_button_left)
    Button action_bar_button_left;
    private String userName;
    private String passWd;
    private Dialog netDialog;
    private AsyncHttpClient client;
    private List<UserInfoObj> listUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initView();
    }
    
    private void initView(){
    	 action_bar_button_left.setText(getString(R.string.soft_update_cancel));
        action_bar_button_left.setVisibility(View.VISIBLE);
        action_bar_button_left.setOnClickListener(this);
        action_bar_button_right.setVisibility(View.INVISIBLE);
        btn_login.setOnClickListener(this);
        
        // Only the first stored row is used to fill in the fields; if the table is empty, hints
        // are shown instead.
        listUser = new Select().from(UserInfoObj.class).execute();
        if(listUser.size() != 0){
        	userName =  listUser.get(0).getUserName();
            passWd =  listUser.get(0).getPassWd();
        }
    	if(userName !=null && !"".equals(userName)){
    		et_userName.setText(userName);
    	}else{
    		et_userName.setHint("请填写账号");
    	}
    	if(passWd !=null && !"".equals(passWd)){
    		et_passWd.setText(passWd);
    	}else{
    		et_passWd.setHint("请填写密码");
    	}
    	// The progress dialog is built once and reused for every login attempt.
    	if(netDialog == null){
			netDialog =	new TwDialogBuilder(this).setTitle(R.string.attention)
					.setMessage(R.string.connect_server).setRotate().create();
		}
		client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
    }
    
    private void login(){
    	// These locals shadow the fields, so the request and getUserInfo use exactly what is typed
    	// now, not the pre-filled values.
    	String userName = et_userName.getText().toString();
    	String passWd = et_passWd.getText().toString();
    	boolean   isChinese = UtilsHelper.isStringContainsChinese(userName);
    	// Checks run in a fixed order: a space in either field or a semicolon in the password,
    	// then empty fields, then Chinese characters in the account, then connectivity. For
    	// example, "ab c" is rejected by the first check before any other.
    	if(userName.contains(" ")||passWd.contains(" ")||passWd.contains(";")){
    		Toast.makeText(this, "账号或密码不能包含空格!", Toast.LENGTH_SHORT).show();
    	}else{
    		if (userName != null && !"".equals(userName) && passWd != null && !"".equals(passWd)) {
    			if(!isChinese){
    				 netDialog.show();
    			     // Uri.encode percent-escapes reserved characters, so an account "a&b" is sent
    			     // as "a%26b" and cannot break the query string.
    			     String url = URLConstants.LOGIN_URL_A + URLConstants.LOGIN_URL + Uri.encode(userName)
    			         + URLConstants.LOGIN_URL_B + Uri.encode(passWd);
    			     if(UtilsHelper.haveInternet()){
    				 client.post(url, new AsyncHttpResponseHandler() {
    				   @Override
    				   public void onSuccess(String response) {
    					netDialog.dismiss();
    					if (response != null && response.length() != 0) {
    						try {
    							JSONObject  result = new JSONObject(response);
    							// getString throws JSONException when SUCCESS is absent, which
    							// lands in the catch branch; any other value shows the error toast
    							// and leaves the screen open.
    							if (("TRUE").equals(result.getString("SUCCESS"))) {
    								new Delete().from(UserInfoObj.class).execute();//移除关系表中的数据
    								// Receives the whole reply together with the credentials just
    								// typed.
    								JsonParserUtil.getUserInfo(result, userName,passWd);
    								EventBus.getDefault().post(new LoginEvent());//通知后台更新信息
    								LoginActivity.this.finish();
    							 }else {
	    					   	   Toast.makeText(LoginActivity.this, "网络异常，请联系管理员", Toast.LENGTH_LONG).show();
	    						 }
    							}catch (JSONException e) {
	    							e.printStackTrace();
	    							Toast.makeText(LoginActivity.this, "无法登录，请联系管理员", Toast.LENGTH_LONG).show();
    							}
    						  } else {
  							   Toast.makeText(LoginActivity.this, "网络异常，请联系管理员", Toast.LENGTH_LONG).show();
    				}
    		   }					
    				 @Override
    				 public void onFailure(Throwable error) {
    				   // Dismissing the dialog on failure as well keeps it from staying on screen
    				   // after a timeout, which is set to 30 seconds in initView.
    				   error.printStackTrace();
    				   netDialog.dismiss();
    			       Toast.makeText(LoginActivity.this, "网络异常，请联系管理员!", Toast.LENGTH_SHORT).show();
    				    }
    				  });
    			}else{
    			Toast.makeText(this, "无网络，请检查网络状态!", Toast.LENGTH_SHORT).show();	
    			}
		}else{
			Toast.makeText(this, "账号不可输入中文字符!", Toast.LENGTH_SHORT).show();
		}
    		   } else {
			     Toast.makeText(this, "账号或密码不能为空!", Toast.LENGTH_SHORT).show();
		    }
    	}
}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_button_left:
			onBackPressed();
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing false cancels pending requests linked to this context without interrupting ones
		// already running.
		client.cancelRequests(this, false);
	}
}
