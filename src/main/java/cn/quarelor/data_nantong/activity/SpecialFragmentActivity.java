/*
 * Hosts one fragment whose class name arrives in the EXTRAS_FRAGMENT_CLASS_NAME extra. onCreate
 * sets the container layout, then creates the fragment by reflection, gives it the intent's extras
 * as arguments and puts it into the container with slide animations.
 */
package cn.quarelor.data_nantong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.quarelor.data_yancheng.R;

public class SpecialFragmentActivity extends FragmentActivity {
	public static final String EXTRAS_FRAGMENT_CLASS_NAME = "cn.com.quarelor.pro.ui.activity.ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME";

	/**
	 * Changed only through setFragment; the starting fragment is not stored here.
	 */
	private Fragment fragment;
	public boolean back = false;
	protected void initializeStartingFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment startingFragment = fragmentManager.findFragmentById(R.id.layout_container_main);

		// Only create a new fragment when there isn't a previous fragment
		// such as from a screen rotation
		if (startingFragment == null) {
			// The starting intent must carry extras naming a Fragment subclass with a public
			// no-argument constructor. A null name, an unknown class or a failed instantiation all
			// become a RuntimeException naming the class.
			Bundle bundle = getIntent().getExtras();
			String fragmentClassName = bundle.getString(EXTRAS_FRAGMENT_CLASS_NAME);
			try {
				startingFragment = (Fragment) Class.forName(fragmentClassName).newInstance();
				// The fragment gets the intent's extras as its arguments.
				startingFragment.setArguments(bundle);

				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// The same slide animations serve as enter, exit, pop-enter and pop-exit.
				fragmentTransaction.setCustomAnimations(cn.com.quarelor.word.R.anim.push_left_in, cn.com.quarelor.word.R.anim.push_left_out, cn.com.quarelor.word.R.anim.push_left_in, cn.com.quarelor.word.R.anim.push_left_out);
				fragmentTransaction.replace(R.id.layout_container_main, startingFragment);
				fragmentTransaction.commit();
			} catch (Exception e) {
				throw new RuntimeException("Not found " + fragmentClassName + " fragment");
			}

		}
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initializeStartingFragment, which looks up and fills
		// layout_container_main.
		setContentView(R.layout.special_tab);
		initializeStartingFragment();

	}

}
