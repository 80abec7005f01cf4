package cn.quarelor.data_nantong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.quarelor.data_yancheng.R;

/**
 * 欢迎页：显示片刻后进入主界面
 */
public class InitActivity extends Activity {

    private static final long WELCOME_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(InitActivity.this, MainTabActivity.class));
                finish();
            }
        }, WELCOME_TIME);
    }
}
