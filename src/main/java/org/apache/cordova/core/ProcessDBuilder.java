/*
 * Builds the spinner dialog that HttpPlugin shows during requests. The constructor creates the
 * dialog from process_dialog with the IgDialog style and hides its main view. setNormalRotate
 * shows refresh_icon and starts the rotate animation, and create returns that same dialog. The
 * setters return this so calls chain.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.quarelor.data_yancheng.R;

public class ProcessDBuilder {
	private Context mContext;
	private final Dialog mDialog;

	public ProcessDBuilder(Context mContext) {
		this.mContext = mContext;
		mDialog = new Dialog(mContext, R.style.IgDialog);
		mDialog.setContentView(R.layout.process_dialog);
		mDialog.findViewById(R.id.main).setVisibility(View.GONE);
	}

	public ProcessDBuilder setNormalRotate() {
		final ImageView rotateImg = (ImageView) mDialog.findViewById(R.id.refresh_icon);
		rotateImg.setVisibility(View.VISIBLE);
		Animation localAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_spinner);
		localAnimation.reset();
		rotateImg.startAnimation(localAnimation);
		return this;
	}

	public Dialog create() {
		return mDialog;
	}

	public ProcessDBuilder setCancelable(boolean flag) {
		mDialog.setCancelable(flag);
		return this;
	}
}
