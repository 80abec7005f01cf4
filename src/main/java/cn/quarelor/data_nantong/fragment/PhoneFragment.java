/*
 * Shows a phone contact screen whose action bar has a back button and a phone title, and draws
 * both phone numbers in the inflated layout underlined.
 */
package cn.quarelor.data_nantong.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quarelor.data_yancheng.R;

/**
 * 电话
 */
public class PhoneFragment extends Fragment implements
		ActionBarConfigurer.ActionBarConfigurerFactory {

	@Override
	public ActionBarConfigurer getActionBarConfigurer() {

		ActionBarConfigurer configurer = new ActionBarConfigurer() {

			@Override
			public int getLeftDrawableId() {
				return R.drawable.btn_top;
			}

			@Override
			public String getLeftText() {
				return getString(R.string.back);
			}

			@Override
			public int getRightDrawableId() {
				return 0;
			}

			@Override
			public String getRightText() {
				return null;
			}

			@Override
			public String getTitle() {
				return getString(R.string.phoneus);
			}

		};
		return configurer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_phone, container, false);
		TextView  tex_phone_texview = (TextView) view.findViewById(R.id.phone1);
		// setFlags replaces the whole flag set of the paint, which also drops anti-aliasing, so
		// anti-aliasing is switched back on right after; doing it in the other order would lose
		// it.
		tex_phone_texview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tex_phone_texview.getPaint().setAntiAlias(true);
		TextView  tex_phone_texview2 = (TextView) view.findViewById(R.id.phone2);
		tex_phone_texview2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tex_phone_texview2.getPaint().setAntiAlias(true);
		return view;
	}

}
