/*
 * Shows the "TITLE" extra as the message of a small screen whose button, like the back key, just
 * closes it.
 */
package cn.quarelor.data_nantong.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.quarelor.data_yancheng.R;

public class NotificationDailog extends Activity {

	private Button over;
	private String title;
	private TextView message;
	private Context context;
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notfication_dialog);
		context = this;
		// Requires the starting intent to carry extras; if "TITLE" is absent the message is left
		// empty.
		title = getIntent().getExtras().getString("TITLE");
		getAllView();
		getAllDate();
		setAllView();
	}

	/**
	 * 获取界面所有组件
	 */
	private void getAllView() {
		over = (Button) findViewById(R.id.button1);
		message = (TextView) findViewById(R.id.message);
		message.setText(title);
	}

	/**
	 * 获取展示所需的数据
	 */
	private void getAllDate() {
	}

	/**
	 * 展示界面的数据
	 */
	private void setAllView() {
		message.setText(title);
		over.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
