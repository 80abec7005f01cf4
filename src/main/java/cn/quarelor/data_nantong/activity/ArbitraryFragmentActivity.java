package cn.quarelor.data_nantong.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.quarelor.data_yancheng.R;

/**
 *
 * 任意碎片界面Activity
 */
public class ArbitraryFragmentActivity extends BaseFragmentActivity {
	/** Argument names of this activity */
	public static final String EXTRAS_FRAGMENT_CLASS_NAME = "cn.com.quarelor.pro.ui.activity.ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME";
	public static final String EXTRAS_BUNDLE = "cn.com.quarelor.pro.ui.activity.ArbitraryFragmentActivity.EXTRAS_BUNDLE";

	private Fragment fragment;

	/**
	 * 碎片是否需要返回
	 */
	public boolean back;

	@Override
	protected void initializeStartingFragment() {
		// This local shadows the field, so the field is set only through setFragment.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
		if (fragment == null) {
			String name = getIntent().getExtras().getString(EXTRAS_FRAGMENT_CLASS_NAME);
			try {
				// The class name must name a Fragment with a public no-argument constructor. Any
				// failure, including a null name, is rethrown with that name.
				fragment = (Fragment) Class.forName(name).newInstance();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(cn.com.quarelor.word.R.anim.push_left_in, cn.com.quarelor.word.R.anim.push_left_out,
						cn.com.quarelor.word.R.anim.push_left_in, cn.com.quarelor.word.R.anim.push_left_out);
				fragment.setArguments(getIntent().getBundleExtra(EXTRAS_BUNDLE));
				transaction.replace(R.id.layout_container_main, fragment);
				transaction.commit();
			} catch (Exception e) {
				throw new RuntimeException("Not found " + name + " fragment");
			}
		}
	}

	/**
	 * @return the fragment
	 */
	public Fragment getFragment() {
		return fragment;
	}

	/**
	 * @param fragment
	 *            the fragment to set
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A hosted fragment's own request (its index in the upper 16 bits) is routed by super.
		// Other results are forwarded only for code 1 or RESULT_OK, and only when a fragment was
		// set through setFragment.
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && (resultCode == 1 || resultCode == RESULT_OK) && fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
