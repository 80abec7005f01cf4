/*
 * Tab activity that shows one of five root fragments in layout_container_main, chosen by the int
 * extra EXTRA_STARTING_FRAGMENT. While resumed it listens for the local BROADCAST_POP_TO_ROOT
 * broadcast. When that broadcast's EXTRA_TAB_TAG_NAME matches this activity's own tab name, it
 * scrolls the root fragment to the top if the back stack is empty, and otherwise pops the whole
 * back stack.
 */
package cn.quarelor.data_nantong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import cn.quarelor.data_nantong.fragment.AppSettingFragment;
import cn.quarelor.data_nantong.fragment.MyCountFragment;
import cn.quarelor.data_nantong.fragment.MyRssFragment;
import cn.quarelor.data_nantong.fragment.ScheduleDataFragment;
import cn.quarelor.data_nantong.fragment.YearDataFragment;
import cn.quarelor.data_nantong.fragment.listener.ScrollToTopFragment;
import cn.quarelor.data_yancheng.R;

/**
 *
 * 主要界面 Activity
 */
public class ActivityInTab extends BaseFragmentActivity {
	/** Argument names of this activity */
	public static final String NEW_FRAGMENT_ARGUMENT_ID = "id";
	/**
	 * Int position from 0 to 4; a missing key reads as 0, the yearly data fragment.
	 */
	public static final String EXTRA_STARTING_FRAGMENT = "cn.quarelor.extra.EXTRA_STARTING_FRAGMENT";
	public static final String EXTRA_TAB_TAG_NAME = "cn.quarelor.android.activity.EXTRA_TAB_TAG_NAME";
	/**
	 * Action of the local broadcast for a tab pressed again; it must carry EXTRA_TAB_TAG_NAME.
	 */
	public static final String BROADCAST_POP_TO_ROOT = "cn.quarelor.android.activity.BROADCAST_POP_TO_ROOT";

	/**
	 * 根据位置，获取对应的碎片
	 * @param position 位置
	 * @return 碎片
	 */
	private Fragment getStartingFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		// 年度数据
		case 0:
			fragment = new YearDataFragment();
			break;
		// 日程数据
		case 1:
			fragment = new ScheduleDataFragment();
			break;
		// 信息订阅
		case 2:
			fragment = new MyRssFragment();
			break;
		// 统计查询
		case 3:
			fragment = new MyCountFragment();
			break;
		// 系统设置
		case 4:
			fragment = new AppSettingFragment();
			break;
		// Any other position returns null.
		default:
			break;

		}
		return fragment;
	}

	@Override
	protected void initializeStartingFragment() {
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		int index = getIntent().getExtras().getInt(EXTRA_STARTING_FRAGMENT);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
		// After recreation the restored fragment is already in the container, so no second one is
		// added.
		if (fragment == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(cn.com.quarelor.word.R.anim.push_left_in, cn.com.quarelor.word.R.anim.push_left_out,
                    cn.com.quarelor.word.R.anim.push_left_in, cn.com.quarelor.word.R.anim.push_left_out);
			transaction.replace(R.id.layout_container_main, getStartingFragment(index));

			transaction.commit();
			// Runs the commit now, so the fragment is attached when this method returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	private BroadcastReceiver mCurrentTabPressedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras().getString(EXTRA_TAB_TAG_NAME).equals(getTabName())){
				// An empty back stack means the root fragment is showing, so it is scrolled up if
				// it supports that.
				if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
					if (fragment instanceof ScrollToTopFragment) {
						((ScrollToTopFragment) fragment).scrollToTop();
					}
				} else {
					popToRoot();
				}
			}
		}
	};

	public void popToRoot() {
        // Inclusive pop of the entry with id 0 and every entry above it, leaving the starting
        // fragment, which was never put on the back stack.
        getSupportFragmentManager().popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	protected String getTabName() {
		return getIntent().getExtras().getString(EXTRA_TAB_TAG_NAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCurrentTabPressedReceiver);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Registered after resume and removed in onPause, so the immediate pop in popToRoot only
		// runs while the activity's state is not saved.
		LocalBroadcastManager.getInstance(this).registerReceiver(mCurrentTabPressedReceiver,
				new IntentFilter(BROADCAST_POP_TO_ROOT));
	}


}
