/*
 * Renders a page of a MuPDF document for PageView by passing the page number, the full page size
 * and the patch rectangle to MuPDFCore. When the page number lies past the last page, an update
 * returns the holder's existing bitmap, and a draw returns a blank bitmap of the patch size
 * instead of calling the core.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.artifex.mupdflib.MuPDFCore;

public class MuPDFPageView extends PageView implements MuPDFView {
	private final MuPDFCore mCore;

	public MuPDFPageView(Context c, MuPDFCore core, Point parentSize) {
		super(c, parentSize);
		mCore = core;
	}

	@Override
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY, int patchX,
			int patchY, int patchWidth, int patchHeight) {
		if (mPageNumber > mCore.countPages() - 1)
			return h.getBm();
		return mCore.updatePage(h, mPageNumber, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
	}

	@Override
	protected Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
		if (mPageNumber > mCore.countPages() - 1)
			return Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_4444);
		return mCore.drawPage(mPageNumber, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
	}
}
