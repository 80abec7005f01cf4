/*
 * Draws the shapes currently selected on a page while they are dragged or resized, first into an
 * offscreen bitmap sized by setPatchArea or setFrame, then onto the view. The touch methods act
 * only under the RECT tool. touchMove records the offset since the last point and invalidates;
 * onDraw applies that offset to every selected shape in the shared ShapesHistory, moving it or
 * scaling it against selectShapeSize, and then clears the offset. setSelectShapeSize has to be
 * called before a gesture: it stores the selection bounds and snapshots the selected shapes as
 * JSON so that undoMove can rebuild them. The page scale comes from the ScaleListener.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovingDistinctView extends View {
	private Path path = new Path();
	private RectF rectF = new RectF();
	/**
	 * Pending offset in page units, set by touchMove and reset to zero at the end of onDraw; while
	 * both are zero, onDraw draws nothing new.
	 */
	private float dx, dy;
	private boolean isScale;
	// 缩放比例
	private float mScale;
	private Canvas mCanvas = new Canvas();
	private ShapesHistory shapesHistory;
	private ScaleListener scaleListener;
	/**
	 * JSON snapshots of the selected, non-erased shapes, in list order, taken by
	 * setSelectShapeSize and read by undoMove.
	 */
	private List<JSONObject> historyShapes = new ArrayList<JSONObject>();
	
	public MovingDistinctView(Context context) {
		super(context);
	}
	
	/**
	 * @param scaleListener
	 *            pageView
	 */
	public void setPageView(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}
	
	/**
	 * @param isScale
	 *            设置是否允许缩放
	 */
	public void setScale(boolean isScale) {
		this.isScale = isScale;
	}
	
	/**
	 * 设置图纸 绘制区域大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setPatchArea(int width, int height) {
		// The bitmap is recreated only when none exists or the size changes, so repeated calls
		// with the same size keep the current drawing.
		if (mBitmap == null || this.width != width || this.height != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
		}
		this.width = width;
		this.height = height;
	}
	
	/**
	 * 设置图纸 绘制区域大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setFrame(float width, float height) {
		// Sizes are truncated to int before comparing, so 10.7 and 10.2 count as the same width.
		if (mBitmap == null || this.width != (int) width || this.height != (int) height) {
			mBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
		}
		this.width = (int) width;
		this.height = (int) height;
	}
	
	/**
	 * @return the shapesHistory
	 */
	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}
	
	/**
	 * @param shapesHistory
	 *            the shapesHistory to set
	 */
	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}
	
	private int width, height;
	
	private Bitmap mBitmap;
	
	public void touchUp(float x, float y, float sourceX, float sourceY) {
		// Ends scaling on every selected shape and leaves scale mode, so the next gesture moves
		// unless setScale(true) is called again.
		if (isScale) {
			for (Shape shape : shapesHistory.getShapes()) {
				if (shape.isSelected()) {
					shape.scaleEnd();
				}
			}
			
			isScale = false;
		}
	}
	
	private RectF selectShapeSize;
	private float sourceX, sourceY;
	
	public void touchMove(float x, float y, float sourceX, float sourceY) {
		if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
			// A repeated point returns early, which avoids a redraw with a zero offset.
			if (this.sourceX == sourceX && this.sourceY == sourceY) {
				return;
			}
			LogUtil.d("MovingDistinctView", "touchMove , sourceX:" + sourceX + ";sourceY:" + sourceY);
			dx = sourceX - this.sourceX;
			dy = sourceY - this.sourceY;
			if (isScale) {
				// f is the larger relative change of the two axes, applied to both so the aspect
				// ratio holds. For a 200x100 selection with dx 30 and dy 5, 0.15 beats 0.05, so dx
				// becomes 30 and dy becomes 15.
				float f = Math.abs(dx) / selectShapeSize.width() > Math.abs(dy) / selectShapeSize.height() ? dx
						/ selectShapeSize.width() : dy / selectShapeSize.height();
				LogUtil.d("MovingDistinctView1", "touchMove,f:" + f);
				dx = selectShapeSize.width() * f;
				dy = selectShapeSize.height() * f;
				// Refuses a step that would make either side smaller than 40dp on screen,
				// converted to page units through the scale; 80 px at scale 2 gives a minimum of
				// 40 units.
				if (selectShapeSize.right + dx < selectShapeSize.left + DisplayUtil.convertDIP2PX(40)
						/ scaleListener.getScale() || selectShapeSize.bottom + dy < selectShapeSize.top + DisplayUtil.convertDIP2PX(40)
						/ scaleListener.getScale()) {
					return;
				}
				// With a width of 200 and dx 30, mScale is 230 / 200 = 1.15.
				mScale = (selectShapeSize.width() + dx) / selectShapeSize.width();

				// 需要对缩放之后的区域做相应改变
				selectShapeSize.right += dx;
				selectShapeSize.bottom += dy;
				
				this.sourceX = selectShapeSize.right;
				this.sourceY = selectShapeSize.bottom;
			}
			
			this.sourceX = sourceX;
			this.sourceY = sourceY;
			invalidate();
		}
	}
	
	public void touchDown(float x, float y, float sourceX, float sourceY) {
		if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
			LogUtil.d("MovingDistinctView", "touchDown , sourceX:" + sourceX + ";sourceY:" + sourceY);
			// In scale mode the reference point starts at the bottom-right corner of the
			// selection, where the scale handle is drawn.
			if (isScale) {
				this.sourceX = selectShapeSize.right;
				this.sourceY = selectShapeSize.bottom;
			} else {
				this.sourceX = sourceX;
				this.sourceY = sourceY;
			}
		}
	}
	
	public void invalidateLast() {
		this.invalidate();
	}
	
	public void scaleEnd() {
		path.reset();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		} else if (dx != 0 || dy != 0) {
			// The bitmap is cleared on each frame so that only the current positions of the
			// selected shapes appear.
			mBitmap.eraseColor(Color.TRANSPARENT);
			mCanvas.drawColor(Color.TRANSPARENT);
			// 当前界面缩放比例
			float scale = scaleListener.getScale();
			LogUtil.e("MovingDistinctView", "onDraw , mScale:" + mScale);
			if (shapesHistory != null) {
				List<Shape> shapes = shapesHistory.getShapes();
				// 当前界面屏幕区域
				rectF.set(getLeft() / (float)scale, getTop() /(float) scale, getRight() / (float)scale, getBottom() / (float)scale);
				if (shapes != null && !shapes.isEmpty()) {
					for (int i = 0, len = shapes.size(); i < len; i++) {
						Shape shape = shapes.get(i);
						if (shape.isSelected()) {
							// moveTo and scaleTo change the shapes themselves, which is why the
							// offset is cleared once it has been applied.
							if (!isScale)
								shape.moveTo(dx, dy);
							else
								shape.scaleTo(mScale, selectShapeSize);
							
							shape.draw(mCanvas, scale, rectF);
						}
					}
				}
				canvas.drawBitmap(mBitmap, 0, 0, null);
			}
			
			// In move mode the selection box shifts by the same offset; in scale mode touchMove
			// has already grown its right and bottom edges.
			if (!isScale) {
				selectShapeSize.left += dx;
				selectShapeSize.top += dy;
				selectShapeSize.right += dx;
				selectShapeSize.bottom += dy;
			}
			
			// Page units times scale, minus the view's own position, gives view coordinates.
			canvas.drawRect(selectShapeSize.left * scale - getLeft(), selectShapeSize.top * scale - getTop(), selectShapeSize.right * scale
					- getLeft(), selectShapeSize.bottom * scale - getTop(), ToolBox.getInstance().getSelectPaint());
			if (!selectShapeSize.isEmpty()) {
				// The handle icon is decoded and resized to 40dp on each draw, then centred on the
				// bottom-right corner by the 20dp offset.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scale);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, DisplayUtil.convertDIP2PX(40), DisplayUtil.convertDIP2PX(40));
				canvas.drawBitmap(bitmap, selectShapeSize.right * scale - getLeft() - DisplayUtil.convertDIP2PX(20), selectShapeSize.bottom
						* scale - getTop() - DisplayUtil.convertDIP2PX(20), null);
			}
			dx = dy = 0;
		}
	}
	
	public void setSelectShapeSize(RectF selectShapeSize) {
		// A new selection drops the old snapshots and resets the scale step.
		this.historyShapes.clear();
		mScale = 1;
		this.selectShapeSize = selectShapeSize;
		
		for (Shape shape : shapesHistory.getShapes()) {
			if (shape.isSelected() && !shape.isErased())
				try {
					historyShapes.add(shape.obj2Json());
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	public RectF getSelectShapeSize() {
		return selectShapeSize;
	}
	
	/**
	 * 撤销移动
	 * 
	 * @return
	 */
	public boolean undoMove() {
		// Acts only while the view is visible and snapshots exist.
		if (this.getVisibility() == View.VISIBLE && !historyShapes.isEmpty()) {
			// Screen width over 1024 is the factor passed to the shape constructors.
			float width = MyApplication.getDispalyMetrics().widthPixels;
			width = width / 1024;
			int index = 0;
			for (int i = 0; i < shapesHistory.getShapes().size(); i++) {
				Shape shape = shapesHistory.getShapes().get(i);
				// Snapshots are matched by order to the selected shapes that were not erased, as
				// setSelectShapeSize took them. index advances only after a successful rebuild.
				if (shape.isSelected() && !shape.isErased()) {
					try {
						String type = historyShapes.get(index).getString("type");
						if ("line".equals(type)) {
							shape = new SuperLine(historyShapes.get(index), width);
						} else if ("image".equals(type)) {
							shape = new MoveImage(historyShapes.get(index), width);
						} else if ("text".equals(type)) {
							shape = new MoveText(historyShapes.get(index), width);
						}
						// Each rebuilt shape goes back at the same index, so the list keeps its
						// order.
						shapesHistory.getShapes().remove(i);
						shapesHistory.getShapes().add(i, shape);
						++index;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}
		return false;
	}
	
}
