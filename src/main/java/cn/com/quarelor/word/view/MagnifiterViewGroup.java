/*
 * Hosts the magnifier's layers: a background of either a PDF rendering or a line image depending
 * on the mode, a cache image for moving, and on top a HistoryMagnifiterEditView and a
 * MagnifiterEditView that share this group's ShapesHistory. Background images come from the reader
 * view's current bitmaps and are shown five times larger, matching the edit view's FACTOR.
 * readyMove and endMove swap the edit layers for the cached image while the window moves, and
 * scroll and readyDraw move the magnified region. setShapesHistory and setReaderView must be
 * called before layout or drawing, since both are used without checks.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.model.FileObject;

public class MagnifiterViewGroup extends ViewGroup {

	private Bitmap mPdfBitmap;
	private ImageView lineImageView;
	private ImageView cacheImageView;
	private MagnifiterEditView magnifiterEditView;
	private HistoryMagnifiterEditView historyEditView;
	private BigerView bigerView;
	private ShapesHistory shapesHistory;
	private MuPDFReaderView readerView;
	private int mMode = -1;

	private ImageView pdfImageView, pdfBgImageView;

	public MagnifiterViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBigerView(BigerView bigerView) {
		this.bigerView = bigerView;
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}

	public void setReaderView(MuPDFReaderView readerView) {
		this.readerView = readerView;
	}

	public MuPDFReaderView getReaderView() {
		return this.readerView;
	}

	/**
	 * Children are added in drawing order, so the MagnifiterEditView is added last, drawn on top
	 * and offered touches first. In MODE_TODO the PDF background is hidden until a move begins.
	 */
	public void initView(int mode) {
		mMode = mode;
		if (mMode == FileObject.MODE_TODO) {
			pdfBgImageView = new OpaqueImageView(getContext());
			pdfBgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			this.addView(pdfBgImageView);

			pdfImageView = new OpaqueImageView(getContext());
			pdfImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.addView(pdfImageView);

			pdfBgImageView.setVisibility(ImageView.GONE);
		} else {
			lineImageView = new OpaqueImageView(getContext());
			lineImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			this.addView(lineImageView);
		}

		cacheImageView = new OpaqueImageView(getContext());
		cacheImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.addView(cacheImageView);
		cacheImageView.setVisibility(ImageView.GONE);

		historyEditView = new HistoryMagnifiterEditView(getContext());
		historyEditView.setViewGroup(this);
		this.addView(historyEditView);

		magnifiterEditView = new MagnifiterEditView(getContext());
		magnifiterEditView.setViewGroup(this);
		this.addView(magnifiterEditView);

	}

	public void refershReaderView(boolean bgNeedFlag) {
		readerView.refershView(false, bgNeedFlag);
	}

	/**
	 * Shows the reader's current background bitmaps in place of the live edit layers for the
	 * duration of a move, so scrolling only shifts images.
	 */
	public void readyMove() {
		Bitmap[] bitmaps = readerView.currentBackgroundBitmap();
		cacheImageView.setImageBitmap(bitmaps[0]);
		cacheImageView.setVisibility(ImageView.VISIBLE);

		if (mMode == FileObject.MODE_TODO) {
			// 画PDF部分
			pdfBgImageView.setImageBitmap(bitmaps[1]);
			pdfBgImageView.setVisibility(ImageView.VISIBLE);
			pdfImageView.setVisibility(ImageView.GONE);
		}

		// 隐藏的部分
		magnifiterEditView.setVisibility(ImageView.GONE);
		historyEditView.setVisibility(ImageView.GONE);
	}

	public void endMove() {
		cacheImageView.setVisibility(ImageView.GONE);

		magnifiterEditView.setVisibility(ImageView.VISIBLE);
		historyEditView.setVisibility(ImageView.VISIBLE);
	}

	public void setImageViewVisible() {
		// Clearing drawFlag makes the edit view re-render every history shape on its next draw.
		magnifiterEditView.setDrawFlag(false);

		magnifiterEditView.invalidate();
		historyEditView.invalidate();
		requestLayout();
	}

	/**
	 * Offsets are in page units and are scaled by 5 to match the enlarged images; for example left
	 * = 12.5 scrolls them by 62 pixels.
	 */
	public void scroll(float left, float top) {
		cacheImageView.scrollTo((int) (left * 5),
				(int) (top * 5));
		if (mMode == FileObject.MODE_TODO) {
			pdfBgImageView.scrollTo((int) (left * 5),
					(int) (top * 5));
		} else {
			lineImageView.scrollTo((int) (left * 5),
					(int) (top * 5));
		}
	}

	/**
	 * Points both edit views at a new page region and, when mMode is 4, renders that region of the
	 * page at five times its size into a new bitmap. If the PDF view has not been laid out yet,
	 * rendering waits 1000 ms so its size is known. The casts truncate before scaling, so
	 * drawRect.left = 12.7 gives an offset of 60, not 63.
	 */
	public void readyDraw(final RectF drawRect) {
		if (4 == mMode) {
			// 画PDF部分
			if (pdfImageView.getWidth() == 0) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Point origin = ToolBox.getInstance().getSize();
						if (mPdfBitmap != null) {
							// The previous page bitmap is recycled before a new one is created.
							mPdfBitmap.recycle();
							mPdfBitmap = null;
						}
						mPdfBitmap = Bitmap.createBitmap(
								pdfImageView.getWidth(),
								pdfImageView.getHeight(),
								Bitmap.Config.ARGB_8888);
						ToolBox.getInstance().getPdfCore()
								.drawPageBitmap(
										mPdfBitmap,
										getReaderView().getDisplayedViewIndex(),
										5 * origin.x,
										5 * origin.y,
										(int) drawRect.left * 5,
										(int) drawRect.top * 5,
										MagnifiterViewGroup.this.getWidth(),
										MagnifiterViewGroup.this.getHeight());
						pdfImageView.setImageBitmap(mPdfBitmap);
						pdfImageView.setVisibility(ImageView.VISIBLE);
						pdfBgImageView.setVisibility(ImageView.GONE);
					}
				}, 1000);
			} else {
				Point origin = ToolBox.getInstance().getSize();
				if (mPdfBitmap != null) {
					mPdfBitmap.recycle();
					mPdfBitmap = null;
				}
				mPdfBitmap = Bitmap.createBitmap(pdfImageView.getWidth(),
						pdfImageView.getHeight(), Bitmap.Config.ARGB_8888);
				ToolBox.getInstance()
						.getPdfCore()
						.drawPageBitmap(mPdfBitmap,
								getReaderView().getDisplayedViewIndex(),
								5 * origin.x,
								5 * origin.y,
								(int) drawRect.left * 5,
								(int) drawRect.top * 5,
								MagnifiterViewGroup.this.getWidth(),
								MagnifiterViewGroup.this.getHeight());
				pdfImageView.setImageBitmap(mPdfBitmap);
				pdfImageView.setVisibility(ImageView.VISIBLE);
				pdfBgImageView.setVisibility(ImageView.GONE);
			}
		}

		magnifiterEditView.needDraw(drawRect);

		historyEditView.needDraw(drawRect);

	}

	/**
	 * The edit view clears and rebuilds from ShapesHistory, and the cache image takes the reader's
	 * refreshed background.
	 */
	public void unDo() {
		magnifiterEditView.unDo();
		Bitmap bitmap = readerView.currentBackgroundBitmap()[0];
		cacheImageView.setImageBitmap(bitmap);
	}

	public void reDo() {
		magnifiterEditView.reDo();
		Bitmap bitmap = readerView.currentBackgroundBitmap()[0];
		cacheImageView.setImageBitmap(bitmap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		// Until the reader has a background bitmap, no child is laid out at all.
		Bitmap[] bitmaps = readerView.currentBackgroundBitmap();

		if (bitmaps[0] == null) {
			return;
		}

		if (mMode == FileObject.MODE_TODO) {
			// 画PDF部分

			if (mPdfBitmap == null) {
				Point origin = ToolBox.getInstance().getSize();
				mPdfBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				ToolBox.getInstance().getPdfCore()
						.drawPageBitmap(mPdfBitmap,
								getReaderView().getDisplayedViewIndex(),
								5 * origin.x,
								5 * origin.y, 0, 0,
								MagnifiterViewGroup.this.getWidth(),
								MagnifiterViewGroup.this.getHeight());
				pdfImageView.setImageBitmap(mPdfBitmap);
				pdfImageView.setVisibility(ImageView.VISIBLE);
				pdfBgImageView.setVisibility(ImageView.GONE);
			}

			// The background bitmap is laid out five times larger than it is; for example 200 x
			// 300 becomes 1000 x 1500.
			pdfBgImageView.layout(0, 0, bitmaps[1].getWidth()
					* 5, bitmaps[1].getHeight()
					* 5);
			pdfBgImageView.setImageBitmap(bitmaps[1]);

			pdfImageView.layout(0, 0, width, height);
		}

		// The cache image is sized and filled only once, on the first layout where it has no size.
		if (cacheImageView.getWidth() == 0 || cacheImageView.getHeight() == 0) {
			cacheImageView.layout(0, 0, bitmaps[0].getWidth()
					* 5, bitmaps[0].getHeight()
					* 5);
			cacheImageView.setImageBitmap(bitmaps[0]);
		}

		historyEditView.layout(0, 0, width, height);

		magnifiterEditView.layout(0, 0, width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a move has the edit layer hidden, the group consumes every touch; otherwise it
		// declines them.
		if (magnifiterEditView.getVisibility() != ImageView.VISIBLE) {

			return true;
		} else {
			return false;
		}
	}

	public void moveBiggerView() {
		bigerView.moveAuto();
	}
}
