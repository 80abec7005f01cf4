package cn.quarelor.data_nantong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import cn.quarelor.data_nantong.fragment.ActionBarConfigurer;
import cn.quarelor.data_nantong.fragment.listener.OnBackInterceptor;
import cn.quarelor.data_nantong.service.ActionBarService;
import cn.quarelor.data_yancheng.R;

/**
 * 带标题栏的碎片界面：容器中当前碎片决定标题栏，标题栏和返回键的返回弹出碎片栈或交给碎片处理
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected abstract void initializeStartingFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_tab);
        initializeStartingFragment();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                attachActionBar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(actionBarReceiver, new IntentFilter(ActionBarService.ACTION_BAR_UPDATE));
        manager.registerReceiver(actionBarReceiver, new IntentFilter(ActionBarService.ACTION_BAR_BACK_CLICK));
        attachActionBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionBarReceiver);
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
    }

    /** 当前碎片的标题栏设置交给标题栏服务 */
    private void attachActionBar() {
        Fragment fragment = currentFragment();
        if (fragment instanceof ActionBarConfigurer.ActionBarConfigurerFactory) {
            ActionBarService.getInstance(this).attach(
                    ((ActionBarConfigurer.ActionBarConfigurerFactory) fragment).getActionBarConfigurer());
        }
    }

    private final BroadcastReceiver actionBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActionBarService.ACTION_BAR_UPDATE.equals(intent.getAction())) {
                if (currentFragment() instanceof ActionBarConfigurer.ActionBarConfigurerFactory) {
                    ActionBarService.getInstance(BaseFragmentActivity.this)
                            .configureActionBar(findViewById(R.id.action_bar));
                }
            } else if (!goBack()) {
                // 无可返回时与返回键相同：关闭界面
                onBackPressed();
            }
        }
    };

    /** 有碎片栈时弹出，否则交给碎片的返回处理 */
    protected boolean goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        Fragment fragment = currentFragment();
        if (fragment instanceof OnBackInterceptor) {
            ((OnBackInterceptor) fragment).onBackHandler();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
