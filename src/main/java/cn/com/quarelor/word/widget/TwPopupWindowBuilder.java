/*
 * Wraps one PopupWindow that is focusable, outside touchable and has a transparent background. It
 * fills the window with an inflated layout of a given width and wrap-content height, and can
 * attach an adapter and item click listener to the ListView with id android.R.id.list inside that
 * layout.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.quarelor.word.adapter.EnhancedAdapter;

public class TwPopupWindowBuilder {
	private final PopupWindow window;
	private LayoutInflater mInflater;

	public TwPopupWindowBuilder(Context context) {
		window = new PopupWindow(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	public TwPopupWindowBuilder setContentView(int resId, int width) {
		View menuView = mInflater.inflate(resId, null, false);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWidth(width);
		window.setContentView(menuView);
		return this;
	}

	/**
	 * Call this after setContentView, since the list is looked up inside the current content view.
	 */
	public TwPopupWindowBuilder setCenterItems(EnhancedAdapter<?> adapter,
			final AdapterView.OnItemClickListener listener) {
		ListView listview = (ListView) window.getContentView().findViewById(
				android.R.id.list);
		listview.setOnItemClickListener(listener);
		listview.setAdapter(adapter);
		return this;
	}

	public PopupWindow create() {
		return window;
	}
}
