/*
 * A magnifier panel that draws the group's process shapes and stamps enlarged into the rectangle
 * passed to needDraw, using an offscreen bitmap sized at first layout. A vertical line marks the
 * right-hand fifth of the view. Releasing a touch in that strip posts a 700 ms delayed request for
 * the MagnifiterViewGroup to move its magnified view, and a new touch down cancels any pending
 * request. setViewGroup must be called before drawing or touching.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.List;

public class HistoryMagnifiterEditView extends View {

	private MagnifiterViewGroup viewGroup;
	float sourceX, sourceY;
	float lastX, lastY;

	private RectF drawRect;
	public static final int FACTOR = 5;
	private Bitmap mBitmap;
	private Canvas mCanvas = new Canvas();
	private int width, height;
	private int leftx;
	private boolean needMove;
	private MoveRunable moveRunable;

	public void setViewGroup(MagnifiterViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	public HistoryMagnifiterEditView(Context context) {
		super(context);
	}

	public HistoryMagnifiterEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The bitmap is created only on the first changed layout; later size changes keep the
		// original bitmap and dimensions.
		if (changed) {
			if (mBitmap == null) {
				if (drawRect == null) {
					drawRect = new RectF();
				}
				width = right - left;
				height = bottom - top;
				mBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				mCanvas.setBitmap(mBitmap);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawRect comes from needDraw or starts empty at first layout; before either, only the
		// divider line is drawn.
		if (drawRect != null) {
			mCanvas.save();
			List<ProcessShape> prosShapes = viewGroup.getShapesHistory()
					.getProcesses();
			// Processes are drawn from the last entry back to the first, onto a bitmap that only
			// needDraw erases.
			for (int i = prosShapes.size() - 1; i >= 0; i--) {
				ProcessShape proShape = prosShapes.get(i);
				proShape.drawBigger(mCanvas, drawRect);
			}
			List<StampShape> stamps = viewGroup.getShapesHistory().getStamps();
			for (StampShape stampShape : stamps) {
				stampShape.drawBigger(mCanvas, drawRect);
			}
			mCanvas.restore();
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		// For a 500 px wide view, this gives 400; onTouchEvent tests releases against the value
		// from the most recent draw.
		leftx = getWidth() - getWidth() / FACTOR;
		canvas.drawLine(leftx, 0, leftx, getHeight(),
				ToolBox.getInstance().getPrePaint());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancelling only clears the flag; the posted runnable still runs but does nothing.
			if (moveRunable != null) {
				moveRunable.shutDown();
			}
			needMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// a release in the right-hand strip schedules moving the magnified view
			if (event.getX() >= leftx) {
				needMove = true;
			}
			needMove();
			invalidate();
			break;

		default:
			break;
		}
		return true;
	}

	private class MoveRunable implements Runnable {
		boolean runFlag = true;

		public void shutDown() {
			runFlag = false;
		}

		@Override
		public void run() {
			// After a move, needMove is reset so a later release must earn a new one.
			if (runFlag) {
				viewGroup.moveBiggerView();
				needMove = false;
			}
		}
	}

	private void needMove() {
		if (needMove) {
			moveRunable = new MoveRunable();
			postDelayed(moveRunable, 700);
		}
	}

	public void needDraw(RectF rect) {
		this.drawRect = rect;
		// Before layout, the bitmap work is retried once after 2000 ms. If width or height is
		// still 0, no bitmap is made yet.
		if (width == 0 || height == 0) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mBitmap != null) {
						mBitmap.eraseColor(0);
					} else if (width > 0 && height > 0) {
						mBitmap = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_4444);
						mCanvas.setBitmap(mBitmap);
					}
					invalidate();
				}
			}, 2000);
		} else {
			// Once laid out, the bitmap is erased (or created) right away, so the next draw starts
			// clean.
			if (mBitmap != null) {
				mBitmap.eraseColor(0);
			} else {
				mBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				mCanvas.setBitmap(mBitmap);
			}
			invalidate();
		}
	}
}
