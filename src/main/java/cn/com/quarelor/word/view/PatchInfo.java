/*
 * Carries a patch request from addHq through its background task to onPostExecute: target view
 * size, view-local area, and whether to redraw.
 */
package cn.com.quarelor.word.view;

import android.graphics.Point;
import android.graphics.Rect;

public class PatchInfo {
	public Point patchViewSize;
	public Rect patchArea;
	public BitmapHolder bmh;
	public boolean completeRedraw;

	/**
	 * This constructor leaves completeRedraw false.
	 */
	public PatchInfo(Point aPatchViewSize, Rect aPatchArea) {
		patchViewSize = aPatchViewSize;
		patchArea = aPatchArea;
	}

	public PatchInfo(Point aPatchViewSize, Rect aPatchArea,
			boolean completeRedraw) {
		this.patchViewSize = aPatchViewSize;
		this.patchArea = aPatchArea;
		this.completeRedraw = completeRedraw;
	}
}
