/*
 * Declares host callbacks for a NativeComponent: value, verify and URL formatting, the parent
 * View, the scale, and a form-edit button.
 */
package cn.com.quarelor.word.listener;

import android.view.View;

import cn.com.quarelor.word.shapes.NativeComponent;

public interface NativeComponentAddInterf {
	public void valueFormat(NativeComponent nativeComponent);
	public void formatVerify(NativeComponent nativeComponent);
	public void formatUrl(NativeComponent nativeComponent);
	public View getParentView();
	public float getScale();
	public void showFormEditButton();
}
