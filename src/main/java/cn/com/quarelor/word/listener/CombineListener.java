/*
 * Declares host callbacks: boolean queries, the current tab id, showing text at given coordinates,
 * edit size changes, text size, bold and colour setters, and showing a MoveImage.
 */
package cn.com.quarelor.word.listener;

import cn.com.quarelor.word.shapes.MoveImage;

public interface CombineListener {

	public boolean showImage();
	
	public boolean combine();
	
	public void showBar();
	
	public int currentTabId();
	
	public void showText(int x,int y,int pl,int pw,float[] point,String text);
	
	public void editChange(int l,int w,int sl,int sw);
	
	public void setTextSize(float textSize);
	public void setTextBold(boolean bold);
	public void setTextColor(int textColor);
	public boolean isShowing();
	public void showMoveView(MoveImage view);
}
