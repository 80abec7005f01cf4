/*
 * Inflates the preference_item row layout for a SimpleMenuItem and fills it. Every new* factory
 * ends in newViewWithHolder, which stores the row's four child views in a Holder set as the view
 * tag. bindView takes that Holder and writes the item's icon, title, mark and subject. The top,
 * bottom and standalone variants add form_padding and a background on row_container.
 */
package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.SimpleMenuItem;
import cn.quarelor.data_yancheng.R;

public class SimpleTextRowAdapter {
	public static class Holder {
		ImageView imageView;
		TextView textView;
		TextView subjectView;
		TextView markView;
	}
	/**
	 * The title falls back to the string resource from getStringId when the text title is empty.
	 * Both branches set the visibility of mark and subject, so a reused row never keeps the
	 * previous item's GONE or VISIBLE state.
	 */
	public static void bindView(View view,Holder holder, SimpleMenuItem item) {
		holder.imageView.setImageBitmap(item.getBitmap());
		if (TextUtils.isEmpty(item.getTitle())) {
			holder.textView.setText(item.getStringId());
		} else {
			holder.textView.setText(item.getTitle());
		}
		if (TextUtils.isEmpty(item.getMark())) {
			holder.markView.setVisibility(View.GONE);
		} else {
			holder.markView.setVisibility(View.VISIBLE);
			holder.markView.setText(item.getMark());
		}
		if (TextUtils.isEmpty(item.getSubject())) {
			holder.subjectView.setVisibility(View.GONE);
		} else {
			holder.subjectView.setVisibility(View.VISIBLE);
			holder.subjectView.setText(item.getSubject());
		}
	}
	/**
	 * Bottom rows get side padding only, with no top or bottom padding, and the input_bottom
	 * background.
	 */
	public static View newBottomView(Context ctx,SimpleMenuItem item){
		View view = getView(ctx, item);
		View container = view.findViewById(R.id.row_container);
		int padding = ctx.getResources().getDimensionPixelSize(R.dimen.form_padding);
		view.setPadding(padding, 0, padding, 0);
		container.setBackgroundResource(R.drawable.input_bottom);
		newViewWithHolder(view,item);
		return view;
	}
	
	private static void newViewWithHolder(View view,SimpleMenuItem item){
		Holder holder = new Holder();
		holder.imageView = (ImageView) view.findViewById(R.id.imageView);
		holder.textView = (TextView) view.findViewById(R.id.title);
		holder.markView = (TextView) view.findViewById(R.id.mark);
		holder.subjectView = (TextView) view.findViewById(R.id.subject);
		// The subject click listener is set here once, not in bindView, so binding the row to
		// another item keeps the listener from the item the row was created with.
		if(item.getSubjectListener()!=null){
			holder.subjectView.setOnClickListener(item.getSubjectListener());
		}
		view.setTag(holder);
	}
	
	public static View newStandaloneView(Context ctx,SimpleMenuItem item){
		return newTopView(ctx,true,item);
	}
	public static View newTopView(Context ctx,SimpleMenuItem item){
		return newTopView(ctx,false,item);
	}
	/**
	 * Top rows pad left, top and right; isStandalone picks input_standalone instead of input_top
	 * for the container background.
	 */
	public static View newTopView(Context ctx,boolean isStandalone,SimpleMenuItem item){
		View view = getView(ctx, item);
		int padding = ctx.getResources().getDimensionPixelSize(R.dimen.form_padding);
		view.setPadding(padding, padding, padding, 0);
		View container = view.findViewById(R.id.row_container);
		if(isStandalone){
			container.setBackgroundResource(R.drawable.input_standalone);
		}else{
			container.setBackgroundResource(R.drawable.input_top);
		}
		newViewWithHolder(view,item);
		return view;
	}

	public static View newView(Context ctx,SimpleMenuItem item) {
		View view = getView(ctx, item);
		newViewWithHolder(view,item);
		return view;
	}
	private static View getView(Context ctx,SimpleMenuItem item){
		// The layout is inflated with a null parent, so layout params on the XML root are not
		// applied at this point.
		View view = LayoutInflater.from(ctx).inflate(R.layout.preference_item, null);
		return view;
	}

}
