/*
 * Paints the stored annotation history over the page at the current zoom. setPatchArea or setFrame
 * must size an offscreen ARGB_4444 bitmap first; until then onDraw draws nothing. onDraw reads the
 * scale from the ScaleListener and maps the view bounds into unscaled page coordinates. It then
 * renders process shapes, stamps and moving images through that bitmap, copying it onto the view
 * canvas after each one. setPageView must be called before onDraw or getLineWidth, because both
 * read the scale from the listener.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.List;

public class HistoryDistinctView extends View {
	private static final String TAG = "DistinctView";
	private Path path = new Path();
	private Paint paint = new Paint(ToolBox.getInstance().getDrawPaint());
	private float mLineWidth;
	private boolean drawMode;
	private float lastX ,lastY;
	private RectF rectF = new RectF();
	private float x1, y1, x2, y2;
	private ShapesHistory shapesHistory;
	private List<LinePointF> sourcePoints = new ArrayList<LinePointF>();
	private float preWidth;
	private Bitmap mBitmap;
	private Canvas mCanvas = new Canvas();
	private List<Bitmap> bitmapsCanvas = new ArrayList<Bitmap>();
	private ScaleListener scaleListener;
	private int width, height;
	private List<Bitmap> mBitmapList;

	public HistoryDistinctView(Context context) {
		super(context);
	}

	public void setPageView(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	public void setPatchArea(int width, int height) {
		// The bitmap is rebuilt only when none exists or the size changed; an equal size keeps the
		// current bitmap and its canvas binding.
		if ((mBitmap == null) || (this.width != width || this.height != height)) {
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
		}
		this.width = width;
		this.height = height;
	}

	public void setFrame(float width, float height) {
		// Sizes are truncated before comparing, so a frame of 100.9 is stored as 100, and a later
		// 100.2 matches it and reuses the bitmap.
		if ((mBitmap == null) || (this.width != (int) width || this.height != (int) height)) {
			mBitmap = Bitmap.createBitmap((int) width, (int) height,
					Bitmap.Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
		}
		this.width = (int) width;
		this.height = (int) height;
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}

	public void invalidateLast() {
		drawMode = false;
		invalidate();
	}

	public void scaleEnd() {
		path.reset();
		sourcePoints.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// Clears to fully transparent on every pass so strokes from the previous frame do not
			// linger.
			mBitmap.eraseColor(0);
			mCanvas.drawColor(0);
			float scale = scaleListener.getScale();
			LogUtil.e(TAG, "scale = " + scale);

			if (shapesHistory != null) {
				// The view bounds are divided by the scale; for example, left 200 at scale 2
				// becomes 100, which gives the visible area in the shapes' unscaled coordinates.
				rectF.set(getLeft() / scale, getTop() / scale, getRight() /scale, getBottom() /scale);
				List<ProcessShape> processShapes = shapesHistory
						.getProcesses();
				if (processShapes != null && !processShapes.isEmpty()) {
				
					int len = processShapes.size();
					// Walks from the last list entry back to the first, so index 0 is composited
					// last and ends up on top.
					for (int i = len - 1; i >= 0; i--) {
						ProcessShape processShape = processShapes.get(i);
						// Each process shape gets its own fresh blank bitmap, so it is drawn alone
						// and then copied over what is already on screen.
						mBitmap = Bitmap.createBitmap(width,
								height, Bitmap.Config.ARGB_4444);
						mCanvas.setBitmap(mBitmap);
						processShape.draw(mCanvas, scale, rectF);
						canvas.drawBitmap(mBitmap, 0, 0, null);

					}
				}
				// Stamps draw into whatever bitmap the process loop left bound, and the whole
				// bitmap is copied again after each stamp.
				List<StampShape> stamps = shapesHistory.getStamps();
				for (StampShape stampShape : stamps) {
					stampShape.draw(mCanvas, scale, rectF);
					canvas.drawBitmap(mBitmap, 0, 0, null);
				}
				List<Shape> shapes = shapesHistory.getShapes();
				for (Shape shape : shapes) {
					// Only MoveImage shapes are drawn here; every other shape type in the list is
					// skipped.
					if (shape instanceof MoveImage) {
						shape.draw(mCanvas, scale, rectF);
						canvas.drawBitmap(mBitmap, 0, 0, null);
					}
				}
			}
		}
	}

	public void setDrawMode(boolean flag) {
		this.drawMode = flag;
	}

	public void refersh() {
		path.reset();
		drawMode = false;
		this.invalidate();
	}

	/**
	 * Draws an elliptical dab: the circle's radius is half the stroke width, rotated 120° and
	 * stretched 2× vertically about (x, y). save/restore keeps the transform from affecting later
	 * draws.
	 */
	private void paintOneDab(Canvas canvas, float scale, float x,
			float y) {
		float r = paint.getStrokeWidth() / 2;
		canvas.save();
		canvas.rotate(120, x, y);
		canvas.scale(1, 2, x, y);
		canvas.drawCircle(x, y, r, paint);
		canvas.restore();
	}

	/**
	 * Width follows pointer speed and eases from preWidth by small steps. If mLineWidth is 4,
	 * preWidth is 4 and the scale is 1, a 30 px move gives distance 2 and v 0.6. addValue is 0.4,
	 * and 3.2 is not above 4, so the width shrinks to 3.6. The paint, preWidth and the result are
	 * all set to 3.6.
	 */
	public float getLineWidth(float lastX, float lastY, float currentX,
			float currentY) {

		float dex = currentX - lastX;
		float dey = currentY - lastY;
		float length = (float) Math.sqrt(dex * dex + dey * dey);
		float distance = length / 15f;
		// Capping distance at 10 keeps v between 0 and 3; any move of 150 px or more gives the
		// maximum of 3.
		distance = distance > 10 ? 10 : distance;
		float v = distance / 10f * 3;
		float middle = mLineWidth;

		float addValue = 0;

		// The step is a tenth of the base width, at most 0.5. Bases under 3 always use the tenth.
		if (0.1 * mLineWidth > 0.5) {
			addValue = 0.5f;
		} else {
			addValue = 0.1f * mLineWidth;
		}

		if (middle < 3) {
			addValue = (float) (0.1f * middle);
		}

		float currentWidht = 0;

		// Slower moves (small v) give a higher target, up to 1.4× the base, and the width grows
		// toward it, capped at 2× the base. Otherwise it shrinks, with a floor of 1.
		if ((1.4 - v) * mLineWidth > preWidth) {
			currentWidht = preWidth + addValue;

			if (currentWidht > mLineWidth * 2) {
				currentWidht = mLineWidth * 2;
			}
		} else {
			currentWidht = preWidth - addValue;

			if (currentWidht < 1) {
				currentWidht = 1;
			}
		}

		// Divides by the zoom scale with a floor of 1; for example, 3 at scale 2 becomes 1.5.
		currentWidht = currentWidht
				/ scaleListener.getScale() < 1 ? 1 : currentWidht
				/ scaleListener.getScale();

		preWidth = currentWidht * scaleListener.getScale();
		paint.setStrokeWidth(currentWidht);

		// Divides by the scale once more, so at scale 2 the paint gets 1.5 while the caller
		// receives 0.75.
		return currentWidht / scaleListener.getScale();
	}

	/**
	 * After the bitmap is recycled and nulled, onDraw skips all drawing until setPatchArea or
	 * setFrame allocates a new one. shapesHistory must be non-null here.
	 */
	public void clear() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		shapesHistory.clear();
		sourcePoints.clear();
		// the canvas lets go of the bitmap and stays for the next one
		mCanvas.setBitmap(null);
	}

}
