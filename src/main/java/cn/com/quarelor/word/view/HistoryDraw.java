/*
 * Renders a ShapesHistory at scale 1 into a page-sized ARGB_4444 bitmap that historyBitmap hands
 * out. Each process shape is drawn alone into a scratch bitmap, which is then copied onto the main
 * bitmap. Shapes, the text shape, stamps and native components with a value draw straight onto the
 * main bitmap. The three init variants differ: init draws processes first, initMoving leaves
 * selected shapes out, and initCurrent draws shapes before processes. cleanBitmap and destory
 * share the object lock, and cleanBitmap rebuilds anything destory released.
 */
package cn.com.quarelor.word.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.List;

public class HistoryDraw {

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Bitmap mBitmapProcess;
	private Canvas mCanvasProcess;
	private int width;
	private int height;
	private ShapesHistory shapesHistory;
	private Drawable mLineBgBitmap;

	/**
	 * Also builds the lined page background drawable at the same size; it is returned by
	 * lineBgBitmap.
	 */
	public HistoryDraw(int width, int height, ShapesHistory shapesHistory) {
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mBitmapProcess = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		mCanvasProcess = new Canvas(mBitmapProcess);
		this.width = width;
		this.height = height;
		this.shapesHistory = shapesHistory;
		mLineBgBitmap = new BitmapDrawable(
				DisplayUtil.getLineBitmap(width, height));
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	/**
	 * Erases both bitmaps so the new history starts from blank; nothing is redrawn until one of
	 * the init methods runs.
	 */
	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
		cleanBitmap();
	}

	public void init() {
		// shapesHistory must be set, and getStamps must return a list, since neither is
		// null-checked.
		List<ProcessShape> prosShapes = shapesHistory.getProcesses();
		if (prosShapes != null) {
			int len = prosShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape proShape = prosShapes.get(i);
				// After each shape is copied at (0,0), a fresh scratch bitmap replaces the old one
				// and is rebound to the scratch canvas, so the next shape starts blank. With three
				// processes, this gives three separate composites.
				proShape.draw(mCanvasProcess, 1f);
				mCanvas.drawBitmap(mBitmapProcess, 0, 0, null);
				mBitmapProcess = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				mCanvasProcess.setBitmap(mBitmapProcess);
			}

		}
		List<Shape> shapes = shapesHistory.getShapes();
		if (shapes != null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				shape.draw(mCanvas, 1f);
			}
		}
		TextShape textShape = shapesHistory.getTextShape();
		if (textShape != null) {
			textShape.draw(mCanvas, 1f);
		}
		List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stampShape : stamps) {
			stampShape.draw(mCanvas, 1f);
		}
		List<NativeComponent> componentShapes = shapesHistory
				.getComponentShapes();
		if (componentShapes != null) {
			// Components are drawn with the application-wide mode forced to Viewing, and the
			// caller's mode is put back after the loop.
			ReaderView.Mode mode = MyApplication.getmMode();
			MyApplication.setmMode(ReaderView.Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				// Components whose value is null or empty are skipped.
				if (!TextUtils.isEmpty(nativeComponent.getValue())) {
					nativeComponent.draw(mCanvas, 1f);
				}
			}
			MyApplication.setmMode(mode);
		}
	}

	public void initMoving() {
		List<ProcessShape> prosShapes = shapesHistory.getProcesses();
		if (prosShapes != null) {
			int len = prosShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape proShape = prosShapes.get(i);
				proShape.draw(mCanvasProcess, 1f);
				mCanvas.drawBitmap(mBitmapProcess, 0, 0, null);
				mBitmapProcess = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				mCanvasProcess.setBitmap(mBitmapProcess);
			}

		}
		List<Shape> shapes = shapesHistory.getShapes();
		if (shapes != null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				// Selected shapes are left out of the cached bitmap.
				if (!shape.isSelected()) {
					shape.draw(mCanvas, 1f);
				}
			}
		}
		TextShape textShape = shapesHistory.getTextShape();
		if (textShape != null) {
			textShape.draw(mCanvas, 1f);
		}
		List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stampShape : stamps) {
			stampShape.draw(mCanvas, 1f);
		}
		List<NativeComponent> componentShapes = shapesHistory
				.getComponentShapes();
		if (componentShapes != null) {
			ReaderView.Mode mode = MyApplication.getmMode();
			MyApplication.setmMode(ReaderView.Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if (!TextUtils.isEmpty(nativeComponent.getValue())) {
					nativeComponent.draw(mCanvas, 1f);
				}
			}
			MyApplication.setmMode(mode);
		}
	}

	public void initCurrent() {
		// Shapes go down first here, so process composites land on top of them.
		List<Shape> shapes = shapesHistory.getShapes();
		if (shapes != null) {
			int length = shapes.size();
			for (int i = 0; i < length; i++) {
				Shape shape = shapes.get(i);
				shape.draw(mCanvas, 1f);
			}
		}
		List<ProcessShape> prosShapes = shapesHistory.getProcesses();
		if (prosShapes != null) {
			int len = prosShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape proShape = prosShapes.get(i);
				proShape.draw(mCanvasProcess, 1f);
				mCanvas.drawBitmap(mBitmapProcess, 0, 0, null);
				mBitmapProcess = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				mCanvasProcess.setBitmap(mBitmapProcess);
			}

		}
		TextShape textShape = shapesHistory.getTextShape();
		if (textShape != null) {
			textShape.draw(mCanvas, 1f);
		}
		List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stampShape : stamps) {
			stampShape.draw(mCanvas, 1f);
		}
		List<NativeComponent> componentShapes = shapesHistory
				.getComponentShapes();
		if (componentShapes != null) {
			ReaderView.Mode mode = MyApplication.getmMode();
			MyApplication.setmMode(ReaderView.Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if (!TextUtils.isEmpty(nativeComponent.getValue())) {
					nativeComponent.draw(mCanvas, 1f);
				}
			}
			MyApplication.setmMode(mode);
		}

	}

	/**
	 * Draws over the existing bitmap without erasing, so earlier drawing at that spot stays
	 * underneath.
	 */
	public void refreshItem(NativeComponent nativeComponent) {
		nativeComponent.draw(mCanvas, 1f);
	}

	public Drawable lineBgBitmap() {
		return mLineBgBitmap;
	}

	/**
	 * Adds only the most recent shape on top; calling this twice draws it twice.
	 */
	public void addLastShape() {
		Shape shape = shapesHistory.lastedShape();
		if (shape != null) {
			shape.draw(mCanvas, 1f);
		}
	}

	/**
	 * Recreates either bitmap if destory released it, erases both to transparent and rebinds the
	 * canvases. This makes it safe to call before an init after destory.
	 */
	public synchronized void cleanBitmap() {
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
			mCanvas = new Canvas(mBitmap);
		}
		mBitmap.eraseColor(0);
		mCanvas.setBitmap(mBitmap);
		if (mBitmapProcess == null) {
			mBitmapProcess = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
			mCanvasProcess = new Canvas(mBitmapProcess);
		}
		mBitmapProcess.eraseColor(0);
		mCanvasProcess.setBitmap(mBitmapProcess);
	}

	public Bitmap historyBitmap() {
		return mBitmap;
	}

	/**
	 * Leaves both canvases null, so cleanBitmap must run before any init call; historyBitmap
	 * returns null until then.
	 */
	public synchronized void destory() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mCanvas = null;
		if (mBitmapProcess != null) {
			mBitmapProcess.recycle();
			mBitmapProcess = null;
		}
		mCanvasProcess = null;
		System.gc();
	}
}
