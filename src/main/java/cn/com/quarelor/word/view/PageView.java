/*
 * Shows one document page as stacked child layers: a full-page content image, a high-resolution
 * patch for the visible part of a zoomed page, a history layer, a drawing layer for shapes and a
 * moving layer for selected shapes. setPage fits the page into the parent, creates the first four
 * layers once and starts a background task that renders the page through drawPage and draws its
 * shapes into the bitmaps array. addHq renders the patch on a second task, and onLayout discards
 * the patch once the view size differs from the one it was made for. Every layer's shapes come
 * from the tool box's shape cache keyed by mPageNumber.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.model.FileObject;

/**
 * 每页显示内容的View
 */
@SuppressLint("NewApi")
public abstract class PageView extends ViewGroup implements
		ScaleListener {
	private static final String TAG = "PageView";

	protected final Context mContext;
	private Point mParentSize;
	protected Point mSize; // Size of page at minimum zoom
	/**
	 * Pixels per page unit at minimum zoom; setPage sets it to the smaller of the width and height
	 * fit ratios.
	 */
	protected float mSourceScale;
	private ImageView contentBgImageView; // 显示内容的背景图片
	private ImageView mPatch; // 高清图片
	private HistoryDistinctView historyView; // 印章、图片和流程的图层
	private DistinctView drawView; // 绘制笔迹的图层
	private MovingDistinctView movingView; // 移动、缩放选中图形的图层
	private ProgressBar mBusyIndicator;
	private Point mPatchViewSize; // View size on the basis of which the patch
									// was created
	private Rect mPatchArea;
	/**
	 * Created once in the constructor and never replaced; the patch task's background thread fills
	 * it and onPostExecute reads it back.
	 */
	private BitmapHolder mPatchBmh;
	private AsyncTask<Void, Void, Bitmap[]> mDrawEntire;
	private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;
	/**
	 * Key into the tool box's shape cache, so currentShapes returns the shapes of whatever page
	 * this holds.
	 */
	protected int mPageNumber;
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;

	private int paddingTop;

	// 1是内容图
	private Bitmap[] bitmaps = new Bitmap[3];

	public PageView(Context c, Point parentSize) {
		super(c);
		mContext = c;
		mParentSize = parentSize;
		// Until setPage computes the fitted size, mSize is the same Point object as the parent
		// size, so the page measures at the parent's size.
		mSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		mPatchBmh = new BitmapHolder();
	}

	public void cleanDraw() {
		refershShapes();
	};

	public void refershShapes() {
		if (historyView != null) {
			historyView.invalidate();
		}
		if (drawView != null) {
			drawView.refersh();
		}
		invalidate();
	};

	private void reinit() {
		mPageNumber = 0;
		if (mSize == null) {
			mSize = mParentSize;
		}

		if (this.mPatch != null) {
			this.mPatch.setImageBitmap(null);
			mPatchBmh.drop();
		}

		if (contentBgImageView != null) {
			contentBgImageView.setImageBitmap(null);
		}
	}

	public void init() {
		// Slot 0 is filled by setPage's background task; until then init does nothing, and
		// afterwards it lays the view out at the size of that shapes bitmap, which was mSize when
		// it was drawn.
		if (bitmaps[0] == null)
			return;

		layout(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
	}

	public void onScale() {
		// A patch made for the old size would be misplaced while zooming, so it is hidden until
		// addHq shows a new one.
		mPatch.setVisibility(GONE);
	}

	public void refershView(boolean type, boolean isBackground) {
		System.out.println("refersh...");
		refershShapes();
	}

	/**
	 * 添加高清图片的显示
	 */
	public void addHq(boolean update) {
		Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
		// At the fitted size the content image already covers the view, so no patch is rendered.
		if (viewArea.width() == mSize.x && viewArea.height() == mSize.y) {
			LogUtil.e(TAG, "paddingTop:" + paddingTop);
		} else {
			Point patchViewSize = new Point(viewArea.width(), viewArea.height());
			// Intersecting the parent's screen rectangle with the view bounds, then shifting by
			// the view's origin, gives the visible part in view-local pixels; parent 1080x1920 and
			// view (-500,-300,1660,3540) give (0,0,1080,1920), shifted to (500,300,1580,2220).
			Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

			if (!patchArea.intersect(viewArea))
				return;

			patchArea.offset(-viewArea.left, -viewArea.top);
			boolean area_unchanged = patchArea.equals(mPatchArea)
					&& patchViewSize.equals(mPatchViewSize);
			if (ToolBox.getInstance().getMode() == FileObject.WEBVIEW_MODE)
				return;

			// The held bitmap is reused only when area and view size are unchanged and update is
			// true; endMove passes false, so it always forces a full redraw.
			boolean completeRedraw = !(area_unchanged && update);
			if (mDrawPatch != null) {
				mDrawPatch.cancel(true);
				mDrawPatch = null;
			}
			mDrawPatch = new AsyncTask<PatchInfo, Void, PatchInfo>() {
				@Override
				protected PatchInfo doInBackground(PatchInfo... v) {
					// Without a full redraw the holder keeps its bitmap and onPostExecute just
					// shows it again.
					if (v[0].completeRedraw) {
						Bitmap bm = drawPage(v[0].patchViewSize.x,
								v[0].patchViewSize.y, v[0].patchArea.left,
								v[0].patchArea.top, v[0].patchArea.width(),
								v[0].patchArea.height());
						// A null render keeps the holder's previous bitmap; the base drawPage
						// returns null.
						if (bm != null) {
							mPatchBmh.setBm(bm);
						}
					}
					return v[0];
				}

				@Override
				protected void onPostExecute(PatchInfo v) {
					// Runs on the UI thread; the stored size and area are what onLayout later
					// compares to decide whether the patch still fits.
					mPatchViewSize = v.patchViewSize;
					mPatchArea = v.patchArea;
					mPatch.setVisibility(View.VISIBLE);
					mPatch.setImageBitmap(mPatchBmh.getBm());
					mPatch.layout(mPatchArea.left, mPatchArea.top,
							mPatchArea.right, mPatchArea.bottom);
					invalidate();
				}
			};
			mDrawPatch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new PatchInfo(patchViewSize, patchArea, completeRedraw));
		}
	}

	// 画高清图片
	protected Bitmap drawPage(int w, int h, int patchX, int patchY,
			int patchWidth, int patchHeight) {
		// Callers pass the full page size in w and h plus the region to render, as setPage does
		// with origin 0,0 and the whole page; a null result leaves earlier bitmaps in place.
		return null;
	}

	// 更新高清图片，接口
	protected Bitmap updatePage(BitmapHolder appendTo, int w, int h, int patchX,
			final int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	public void blank(int page) {
		reinit();
		mPageNumber = page;
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.busy);
			addView(mBusyIndicator);
		}
	}

	public void touchDown() {
	}

	public void touchUp() {
	};

	public void readyMove() {
	};

	public void endMove() {
		addHq(false);
	}

	/**
	 * 显示选中图形的移动图层：框选的范围、本页的图形
	 */
	public void readyEditMove() {
		// The moving layer is created lazily, then reused and resized to the page on each call.
		if (movingView == null) {
			movingView = new MovingDistinctView(mContext);
			movingView.setPageView(this);
			addView(movingView);
		}
		movingView.layout(0, 0, getWidth(), getHeight());
		movingView.setFrame(getWidth(), getHeight());
		movingView.setShapesHistory(currentShapes());
		// drawView is created only by setPage, so that must run first; the selection rectangle is
		// copied so the moving layer gets its own instance.
		movingView.setSelectShapeSize(new RectF(drawView.getSelectShapeSize()));
		movingView.setVisibility(VISIBLE);
	};

	/**
	 * 结束移动：取消选中，图形画回绘制图层
	 */
	public void endEditMove() {
		if (movingView != null) {
			movingView.setVisibility(GONE);
		}
		// Clears the selection flag on every shape of the current page before the drawing layer
		// resets its selection bounds and the layers repaint.
		for (Shape shape : currentShapes().getShapes()) {
			shape.setSelected(false);
		}
		drawView.initSelectShapeSize();
		refershShapes();
	}

	public MovingDistinctView getMovingView() {
		return movingView;
	}

	public float getScale() {
		// Page-unit-to-pixel factor at the current zoom: the base factor times how far the width
		// has grown past mSize; mSourceScale 1.8, mSize.x 1080 and width 2160 give 3.6.
		return mSourceScale * getWidth() / mSize.x;
	}

	public int getPage() {
		return mPageNumber;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		if (contentBgImageView != null) {
			contentBgImageView.layout(0, 0, w, h);
		}
		if (historyView != null) {
			historyView.layout(0, 0, w, h);
			historyView.setFrame(w, h);
		}
		if (drawView != null) {
			drawView.layout(0, 0, w, h);
			drawView.setFrame(w, h);
		}

		if (mPatchViewSize != null) {
			// The patch survives only while the view keeps the size it was rendered for; otherwise
			// its area and bitmap are dropped.
			if (mPatchViewSize.x == w && mPatchViewSize.y == h) {
				mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right,
						mPatchArea.bottom);
			} else {
				// Zoomed since patch was created

				mPatchViewSize = null;
				mPatchArea = null;

				if (this.mPatch != null)
					this.mPatch.setImageBitmap(null);
				mPatchBmh.drop();
			}
		}

		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();

			// Centers the indicator; w 1080 and bw 100 give left 490 and right 590.
			mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2,
					(h + bh) / 2);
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
			// ORing AT_MOST with a size builds the spec directly, capping the indicator at half
			// the parent's shorter side; 1080x1920 gives 540.
			max = Math.min(mParentSize.x, mParentSize.y);
			max /= 2;
			mBusyIndicator.measure(MeasureSpec.AT_MOST | max,
					MeasureSpec.AT_MOST | max);
		}

		setMeasuredDimension(w, h);
	}

	public void releaseResources() {

		reinit();

		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
	}

	/**
	 * Cancels a pending patch and forgets its area, so the next onLayout has nothing to place.
	 */
	public void removeHq() {
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		mPatchViewSize = null;
		mPatchArea = null;

		if (this.mPatch != null)
			this.mPatch.setImageBitmap(null);
		mPatchBmh.drop();
	}

	/**
	 * 设置页码，绘制普通图片
	 */
	public void setPage(final int page, PointF size) {
		LogUtil.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd: " + page);

		paddingTop = MyApplication.getPaddingTop();
		int mode = ToolBox.getInstance().getMode();
		// A cancelled task never reaches onPostExecute, so the previous page's render cannot be
		// shown for the new page.
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		mPageNumber = page;

		// Layers are added in creation order, so the history and drawing layers draw over the
		// content image and patch.
		if (contentBgImageView == null) {
			contentBgImageView = new OpaqueImageView(mContext);
			contentBgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(contentBgImageView);
		}

		if (mPatch == null) {
			mPatch = new OpaqueImageView(mContext);
			mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mPatch);
		}

		// The history layer shows the page's stamps, pictures and processes under the drawing layer.
		if (historyView == null) {
			historyView = new HistoryDistinctView(mContext);
			historyView.setPageView(this);
			addView(historyView);
		}
		historyView.setShapesHistory(currentShapes());

		// The drawing layer lies over the page and shows this page's shapes.
		if (drawView == null) {
			drawView = new DistinctView(mContext);
			drawView.setPageView(this);
			addView(drawView);
		}
		drawView.setShapesHistory(currentShapes());
		drawView.refersh();

		// Fits the page keeping its aspect ratio; parent 1080x1920 and page 595x842 give ratios
		// 1.815 and 2.280, so scale 1.815 and mSize 1080x1528.
		mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
		mSize = new Point((int) (size.x * mSourceScale), (int) (size.y * mSourceScale));

		mDrawEntire = new AsyncTask<Void, Void, Bitmap[]>() {
			@Override
			protected Bitmap[] doInBackground(Void... params) {
				ToolBox.getInstance().setSize(mSize);
				Bitmap bitmap = drawPage(mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
				// A null render leaves slot 1 holding the previous page's image.
				if (bitmap != null)
					bitmaps[1] = bitmap;
				// Slot 0 holds the page's shapes, drawn on a clear image of the same size.
				Bitmap shapes = Bitmap.createBitmap(mSize.x, mSize.y, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(shapes);
				for (Shape shape : currentShapes().getShapes()) {
					shape.draw(canvas, 1f);
				}
				bitmaps[0] = shapes;

				return bitmaps;
			}

			@Override
			protected void onPostExecute(Bitmap[] result) {
				// On the UI thread the content image shows slot 1 and the busy indicator added by
				// blank is removed.
				contentBgImageView.setImageBitmap(result[1]);
				removeView(mBusyIndicator);
				mBusyIndicator = null;
				invalidate();
			}
		};
		mDrawEntire.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		requestLayout();
	}

	public ShapesHistory currentShapes() {
		return ToolBox.getInstance().getShapeCache().get(mPageNumber);
	}

	public DistinctView getDrawView() {
		return drawView;
	}

	public void refreshAll() {
		refershShapes();
	}

	public void refreshItem(NativeComponent dp) {

	}

	public Bitmap[] backgroundBitmap() {
		return bitmaps;
	}

	/**
	 * Drops the patch holder's bitmap, recycles every stored bitmap, then cancels both render
	 * tasks. The holder stays for a render still running and for later layouts.
	 */
	public void clear() {
		if (mPatchBmh != null) {
			mPatchBmh.drop();
		}
		for (Bitmap bmp : bitmaps) {
			if (bmp != null && !bmp.isRecycled())
				bmp.recycle();
		}
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
	}
}
