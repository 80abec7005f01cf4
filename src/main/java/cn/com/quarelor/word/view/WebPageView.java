/*
 * Shows one page in web mode as two layers: an image view holding a picture of the page's shapes
 * built by HistoryDraw, and a drawing layer. setPage fits the page into the parent, creates both
 * layers once and builds the picture from the shape cache; refershView, cleanDraw and undo call
 * into HistoryDraw and then hand its bitmap to the image view again. While touching, moving or
 * scaling, the image is shown and the drawing layer hidden; addHq brings the drawing layer back to
 * the front. Most methods use the layers and historyDraw without null checks, so setPage must run
 * first.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.tools.ToolBox;

/**
 * 每页显示内容的View
 */
@SuppressLint("ViewConstructor")
public class WebPageView extends ViewGroup implements ScaleListener {

	protected final Context mContext;
	private Point mParentSize;
	protected Point mSize; // Size of page at minimum zoom
	protected float mSourceScale;
	private ImageView mEntire;
	private ProgressBar mBusyIndicator;
	private DistinctView mSearchView;
	private HistoryDraw historyDraw;
	private BitmapHolder mEntireBmh;
	private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;

	/**
	 * Only slot 0 is set, to the history picture built in setPage; init sizes the view from it.
	 */
	private Bitmap[] bitmaps = new Bitmap[2];

	public WebPageView(Context c, Point parentSize) {
		super(c);
		mContext = c;
		mParentSize = parentSize;
		// The same Point as the parent size until setPage fits the page.
		mSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		mEntireBmh = new BitmapHolder();
	}

	public void cleanDraw() {
		// The drawing layer leaves draw mode and repaints, and the image view is given the history
		// bitmap again after cleanBitmap.
		mSearchView.setDrawMode(false);
		mSearchView.invalidate();
		historyDraw.cleanBitmap();
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}

	public void undo() {
		mSearchView.invalidate();
		historyDraw.cleanBitmap();
		// The picture goes through cleanBitmap and then init, the same step setPage uses, before
		// being shown again.
		historyDraw.init();
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}

	private void reinit() {
		if (mSize == null) {
			mSize = mParentSize;
		}

		if (mEntire != null) {
			mEntire.setImageBitmap(null);
		}
	}

	/**
	 * Unlike PageView.init, there is no null check here, so setPage must have run first.
	 */
	public void init() {
		layout(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
		mEntire.layout(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
		mSearchView.layout(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
	}
	
	public void onScale() {
			mSearchView.setVisibility(View.GONE);
			mEntire.setVisibility(View.VISIBLE);
	}
	
	public void refershView(boolean isDraw) {
		System.out.println("refersh...");
		// With isDraw the drawing layer leaves draw mode and repaints; otherwise the image layer
		// is made visible. Either way the last shape is added to the picture, which is set again
		// so the image view shows it.
		if (isDraw) {
			mSearchView.setDrawMode(false);
			mSearchView.invalidateLast();
		} else {
			mEntire.setVisibility(View.VISIBLE);
		}
		historyDraw.addLastShape();
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}

	public void addHq(boolean isDraw) {
		mSearchView.bringToFront();
		mSearchView.setVisibility(View.VISIBLE);
		Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
		// Only at the fitted size is the image hidden, leaving the drawing layer, sized to the
		// view, in its place; when zoomed both stay visible.
		if (viewArea.width() == mSize.x && viewArea.height() == mSize.y) {
			mEntire.setVisibility(GONE);
			mSearchView.layout(0, 0, viewArea.width(), viewArea.height());
			mSearchView.setPatchArea(viewArea.width(), viewArea.height());
		}
	}

	// 画内容图
	protected Bitmap drawPage(int w, int h, int patchX, int patchY, int width,
			int height) {
		return null;
	}

	// 接口
	protected Bitmap updatePage(BitmapHolder appendTo, int w, int h, int patchX,
			final int patchY, int width, int height) {
		return null;
	}

	public void blank(int pageNumber) {
		reinit();
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.busy);
			addView(mBusyIndicator);
		}
	}

	public void touchDown() {
		// While a finger is down the static picture is shown instead of the drawing layer.
		mEntire.setVisibility(View.VISIBLE);
		mSearchView.setVisibility(View.GONE);
	}

	public void touchUp() {
		historyDraw.addLastShape();
	};

	public void readyMove() {
		if (mSearchView != null) {
			mSearchView.setVisibility(View.GONE);
		}
		mEntire.setVisibility(View.VISIBLE);
	};

	public void endMove() {
		mSearchView.setDrawMode(false);
		mSearchView.invalidate();
		mEntire.setVisibility(View.GONE);
	}

	public float getScale() {
		return mSourceScale * getWidth() / mSize.x;
	}

	public int getPage() {
		// Always 1, whatever page setPage was given.
		return 1;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;

		if (mEntire != null) {
			mEntire.layout(0, 0, w, h);
		}
		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();

			mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2,
					(h + bh) / 2);
		}

		// The drawing layer is laid out here only while it still has zero size; later resizing
		// comes from init and addHq.
		if (mSearchView != null && (mSearchView.getWidth() == 0
				|| mSearchView.getHeight() == 0)) {
			mSearchView.layout(0, 0, w, h);
			mSearchView.setFrame(w, h);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		int max;

		int pageViewMeasuredWidth = mSize.x;
		int pageViewMeasuredHeight = mSize.y;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			w = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			w = pageViewMeasuredWidth;
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			h = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			h = pageViewMeasuredHeight;
		}

		if (mBusyIndicator != null) {
			// Caps the indicator at half the parent's shorter side, as in the page view.
			max = Math.min(mParentSize.x, mParentSize.y);
			max /= 2;
			mBusyIndicator.measure(MeasureSpec.AT_MOST | max,
					MeasureSpec.AT_MOST | max);
		}

		setMeasuredDimension(w, h);
	}

	public void releaseResources() {
		reinit();
	}

	public void removeHq() {
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
	}

	public void setPage(final int page, PointF size) {
		if (mEntire == null) {
			mEntire = new OpaqueImageView(mContext);
			mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mEntire);
		}

		if (mSearchView == null) {
			mSearchView = new DistinctView(getContext());
			mSearchView.setPageView(this);
			addView(mSearchView);
		}

		// The old picture is cleared before the new size is computed.
		mEntire.setImageBitmap(null);
		// Fits the page keeping its aspect ratio; parent 1080x1920 and page 595x842 give scale
		// about 1.815 and mSize 1080x1528.
		mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
		mSize = new Point((int) (size.x * mSourceScale),
				(int) (size.y * mSourceScale));
		mEntireBmh.setBm(null);
		// The page's shapes are drawn at this size into the history picture, which mEntire shows
		// and whose size init lays the view out to.
		historyDraw = new HistoryDraw(mSize.x, mSize.y, ToolBox.getInstance().getShapeCache().get(page));
		historyDraw.init();
		bitmaps[0] = historyDraw.historyBitmap();
		// The image view shows the same bitmap stored in slot 0.
		mEntire.setImageBitmap(bitmaps[0]);

		// requestLayout lets onMeasure use the new mSize.
		requestLayout();
	}

}
