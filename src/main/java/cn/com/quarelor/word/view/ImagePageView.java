/*
 * A PageView for image pages with render hooks that produce no bitmap: drawPage only prints the
 * patch size to standard output and returns null, and updatePage returns null.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public class ImagePageView extends PageView implements MuPDFView {
	
	public ImagePageView(Context context, Point parentSize) {
		super(context, parentSize);
	}
	
	@Override
	protected Bitmap drawPage(final int sizeX, final int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		System.out.println(patchWidth + " ------------ " + patchHeight);
		return null;
	}

	@Override
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}
	
}
