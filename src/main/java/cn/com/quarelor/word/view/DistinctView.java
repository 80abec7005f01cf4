/*
 * Keeps an off-screen ARGB_4444 bitmap layer that shows the shapes in a ShapesHistory and the
 * stroke being drawn, and turns touch input into new history entries. Touch events run touchDown,
 * then touchMove, then touchUp, and each step branches on the name of ToolBox's current tool.
 * TEXT, RECT and TEXT_RECT record a drag box in x1..y2. ERASER collects a trail and then removes
 * the shapes it hit. Any other tool smooths its points through InkStroke and StrokeTool, stamps
 * them onto the bitmap, and stores a SuperLine. The drawMode flag tells onDraw whether to show the
 * bitmap as it is or to wipe it and redraw the whole history.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.shapes.InkPoint;
import cn.com.quarelor.word.shapes.InkStroke;
import cn.com.quarelor.word.shapes.Line;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.SurperBrush;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.StrokeTool;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.tools.ToolBox.ToolName;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DistinctView extends View {

	private static final String TAG = "DistinctView";
	/**
	 * Target of mCanvas. It is null until setPatchArea or setFrame runs, is replaced when the size
	 * changes or after a successful erase, and is released by clear.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	/**
	 * A per-stroke copy of the ToolBox eraser or draw paint. It stays null until the first eraser
	 * or pen touchDown.
	 */
	private Paint paint;
	private RectF rectF = new RectF();
	
	// 橡皮擦路径
	private Path path = new Path();
	// 画笔
	private SurperBrush brush;
	// 绘制路径
	private Path drawPath = new Path();
	// 绘制线的宽度
	private float mLineWidth;
	// 屏幕上的宽度
	private int width;
	// 屏幕上的高度
	private int height;
	/**
	 * When true, onDraw shows the bitmap with live overlays. When false, it wipes the bitmap and
	 * redraws from shapesHistory.
	 */
	private boolean drawMode;
	/**
	 * Drag start (x1, y1) and current end (x2, y2) of the box tools, in view coordinates. A value
	 * of 0 in x2 or y2 is read as no drag. A release exactly on x or y 0 therefore counts as no
	 * drag too.
	 */
	private float x1, y1, x2, y2;

	// 原始的点，用了平滑笔迹
	private InkStroke oriStroke;
	// 当前的点，平滑笔迹，主要是每个点之间用线分段，在取出其中的每个点进行绘制
	private InkStroke curStroke;
	/**
	 * Together with curEndIdx, marks the inclusive window of curStroke points that DrawPoints
	 * stamps next.
	 */
	private int curStartIdx = 0;
	private int curEndIdx = 0;
	private float preWidth;
	private ShapesHistory shapesHistory;
	// 临时存储点的信息(原始的点)
	private List<LinePointF> sourcePoints = new ArrayList<LinePointF>();
	
	/**
	 * Bounds of all selected shapes, in page units (view units divided by scale).
	 */
	private RectF selectShapeSize;
	private MoveText selectedMoveText;
	
	/**
	 * Supplies the zoom factor used to convert between view and page units.
	 */
	private ScaleListener scaleListener;
	
	public RectF getSelectShapeSize() {
		return selectShapeSize;
	}
	
	public void setSelectShapeSize(float left, float top, float right, float bottom) {
		selectShapeSize = new RectF(left, top, right, bottom);
	}
	
	public MoveText getSelectedTextShape() {
		return selectedMoveText;
	}
	
	/**
	 * Seeds the selection with left/top at the application point and right/bottom at 0.
	 * compareShapeSelectedSize can then only widen it.
	 */
	public void initSelectShapeSize() {
		selectShapeSize = new RectF(MyApplication.getPointF().x, MyApplication.getPointF().y, 0, 0);
	}
	
	public void setPageView(ScaleListener listener) {
		this.scaleListener = listener;
	}

	/**
	 * The canvas starts with no bitmap. Nothing is drawn until setPatchArea or setFrame provides
	 * one.
	 */
	public DistinctView(Context context) {
		super(context);
		mCanvas = new Canvas();
		selectShapeSize = new RectF(MyApplication.getPointF().x,
				MyApplication.getPointF().y, 0, 0);
	}

	/**
	 * Keeps the current bitmap when the size is unchanged. Otherwise it allocates a fresh empty
	 * one, so the old pixels are lost.
	 */
	public void setPatchArea(int mWidth, int mHeight) {
		if (mBitmap != null && width == mWidth && height == mHeight)
			;
		else {
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
		}
		width = mWidth;
		height = mHeight;
	}

	/**
	 * Same as setPatchArea, but the sizes are truncated, so 300.9 becomes 300.
	 */
	public void setFrame(float w, float h) {
		if (mBitmap != null && width == (int) w && height == (int) h)
			;
		else {
			mBitmap = Bitmap.createBitmap((int) w, (int) h, Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
		}
		width = (int) w;
		height = (int) h;
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}

	/**
	 * Rebuilds drawPath as one circle per point from curStartIdx to curEndIdx, each with a radius
	 * of half the point's width, and has the brush paint it onto the bitmap. It returns false and
	 * draws nothing when the window is out of range. For example, with 5 points, start 3 and end
	 * 4, two circles are drawn.
	 */
	private boolean DrawPoints() {
		// 绘制时每次都是最新的几个点，所以需要先重置
		drawPath.reset();
		// 取出有效的笔迹
		int nTotal = curStroke.getPointList().size();
		// curEndIdx >= 1 requires at least two smoothed points before anything is drawn.
		if (nTotal > 0 && curStartIdx >= 0 && curStartIdx <= curEndIdx
				&& curEndIdx >= 1 && curStartIdx < nTotal
				&& curEndIdx < nTotal) {
			InkPoint pt = null;
			for (int j = curStartIdx; j <= curEndIdx; j++) {
				pt = curStroke.getPointList().get(j);
				float xPos = (float) pt.x;
				float yPos = (float) pt.y;
				float width = (float) (pt.width / 2.0f);
				drawPath.addCircle(xPos, yPos, width, Direction.CW);
			}
			brush.drawLinePath(mCanvas, drawPath);
			return true;
		}  else {
			return false;
		}
	}

	/**
	 * x and y are view coordinates used for drawing; xt and yt are passed to tools and stored as
	 * source points. It returns true only when an eraser pass removed shapes; every other path
	 * returns false.
	 */
	public boolean touchUp(float x, float y, float xt, float yt) {
		if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()) {
			// A release without a drag collapses the text tool's end point onto its start point
			// and returns without repainting.
			if (x2 == 0 || y2 == 0) {
				Tool textTool = ToolBox.getInstance().getCurrentTool();
				textTool.x2 = textTool.x1;
				textTool.y2 = textTool.y1;
				return false;
			}
			x2 = y2 = 0;
			ToolBox.getInstance().getCurrentTool().touchEnd(xt, yt);
		} else if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
				.getName()) {
			if (x2 == 0 || y2 == 0) {
			} else {
				ToolBox.getInstance().getCurrentTool().touchEnd(xt, yt);
				if (shapesHistory != null) {
					// Converts the drag box to page units by adding the view offset and dividing
					// by scale. For example, x1=10, x2=50, getLeft()=100 and scale 2 give 55..75.
					float scale = scaleListener.getScale();
					List<Shape> shapes = shapesHistory.getShapes();
					rectF.set(getLeft() / scale, getTop() / scale, getRight() / scale, getBottom() / scale);
					// 获得选中的形状的整体大小
					initSelectShapeSize();
					// 获得选中的形状
					for (Shape shape : shapes) {
						shape.setSelected(Math.min((x1+getLeft())/scale, (x2+getLeft())/scale),
								Math.min((y1+getTop())/scale, (y2+getTop())/scale),
								Math.max((x1+getLeft())/scale, (x2+getLeft())/scale),
								Math.max((y1+getTop())/scale, (y2+getTop())/scale));
						if (shape.isSelected()) {
							// Grows the union box. For example, seed (100,200,0,0) and a shape
							// (50,250,80,300) give (50,200,80,300).
							compareShapeSelectedSize(shape.getShapeSize());
						}
					}
				}
				x2 = y2 = 0;
			}
		} else if (ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool()
				.getName()) {
			// 屏幕触摸坐标
			if (x2 == 0 || y2 == 0) {
			} else {
				ToolBox.getInstance().getCurrentTool().touchEnd(xt, yt);
				if (shapesHistory != null) {
					// 获得缩放倍率
					float scale = scaleListener.getScale();
					List<Shape> shapes = shapesHistory.getShapes();
					rectF.set(getLeft() / scale, getTop() / scale, getRight() / scale, getBottom() / scale);
					// 获得选中的形状的整体大小
					initSelectShapeSize();
					// 获得选中的形状
					for (Shape shape : shapes) {
						// Only MoveText shapes are tested here. The first selected one is kept in
						// selectedMoveText, passed to shapesHistory.removedShape, and followed by
						// a full repaint. The break ends the search after that one.
						if (shape instanceof MoveText) {
							((MoveText) shape).setShpeSize();
							shape.setSelected(Math.min((x1+getLeft()) / scale, (x2+getLeft()) / scale),
									Math.min((y1+getTop()) / scale, (y2+getTop()) / scale),
									Math.max((x1+getLeft()) / scale, (x2+getLeft()) / scale),
									Math.max((y1+getTop()) / scale, (y2+getTop()) / scale));
							if (shape.isSelected()) {
								compareShapeSelectedSize(shape.getShapeSize());
								selectedMoveText = (MoveText) shape;
								// 从集合中移除Shape
								shapesHistory.removedShape(shape);
								refersh();
								break;
							}
						}
					}
				}
				x2 = y2 = 0;
			}
		} else {
			// 没有任何绘图操作时，paint为null
			if (paint == null){
				return false;
			}
			if (ToolName.ERASER == ToolBox.getInstance().getCurrentTool()
					.getName()) {
				// This Line is built only to obtain the bounding box of the eraser trail for a
				// quick isContained rejection. Its width is converted back to page units.
				Line line = new Line(new ArrayList<LinePointF>(sourcePoints),
						paint.getColor(), paint.getStrokeWidth() / scaleListener.getScale());
				List<Shape> removedShapes = new ArrayList<Shape>();
				int count = shapesHistory.getShapes().size();
				// Walks from newest to oldest. Erased shapes, MoveImage shapes and shapes failing
				// the bounding-box test are skipped.
				for (int i = count - 1; i >= 0; i--) {
					Shape shape = shapesHistory.getShapes().get(i);
					if (shape.isErased()
							|| shape instanceof MoveImage
							|| !shape.isContained(line.getShapeSize())) {
					} else {
					if (shape instanceof SuperLine) {
						try {
							LogUtil.d("Line","DistinctView,line");
							// Tests the whole trail with a radius of half the eraser width in page
							// units. For example, 40 px at scale 2 gives 10. If the test throws,
							// it is logged and that shape is kept.
							boolean flag = ((SuperLine) shape).isContainLines(sourcePoints, paint.getStrokeWidth()/scaleListener.getScale()/2.0f);
							if (flag) {
								removedShapes.add(shape);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("DistinctView", e.getMessage());
						}

					} else {
						// For other shapes, the first trail point within the radius marks the
						// shape and ends the loop.
						for (LinePointF pointF : sourcePoints) {
							boolean isContainedPoint = shape
									.isContainPointsInCircle(pointF.x,
											pointF.y, paint.getStrokeWidth()/scaleListener.getScale()/2.0f);
							if (isContainedPoint) {
								removedShapes.add(shape);
								break;
							}
						}
					}
				}
				}
				// A fresh bitmap drops the eraser trail. All hits go into one RemovedShape entry.
				// drawMode false makes onDraw redraw the remaining history.
				if (!removedShapes.isEmpty()) {
					mBitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
					mCanvas.setBitmap(mBitmap);
					shapesHistory.addShape(new RemovedShape(removedShapes));
					drawMode = false;
					invalidate();
					return true;
				} else {
					// With nothing hit, the view stays in live mode and the eraser trail remains
					// on the bitmap.
					drawMode = true;
				}
			} else {
				//判断绘制区域与范围框是否相交
				ToolBox.compareRect(xt, yt);
				// 获取算法优化的点
				InkPoint pt = new InkPoint();
				pt.x = x;
				pt.y = y;
				oriStroke.addPoint(pt);
				int nTotal = oriStroke.getPointList().size();
				// The pen-up point is handled as in touchMove, but 2 is passed as the mode
				// argument instead of 1.
				int nStartIndex = nTotal - 1;
				curStartIdx = curStroke.getPointList().size() - 1;
				curStartIdx = (curStartIdx < 0) ? 0 : curStartIdx;
				StrokeTool.calPointParam(oriStroke, nStartIndex,
						brush.getWidth(), 2, scaleListener.getScale(), 0);
				List<InkPoint> pointList = StrokeTool.getRealtimePoints(
						oriStroke, curStroke, 2);
				curStroke.getPointList().addAll(pointList);
				curEndIdx = curStroke.getPointList().size() - 1;
				// The SuperLine is stored only if DrawPoints drew something, so a stroke with
				// fewer than two smoothed points leaves no history entry.
				boolean point = DrawPoints();
				if (point) {
					sourcePoints.add(new LinePointF(xt, yt, 0)); // 这里需增加一个点，以防画笔只在一个点上抬起
					SuperLine line = new SuperLine(new ArrayList<LinePointF>(
							sourcePoints), paint.getColor(), ToolBox
							.getInstance().getSuperPenWidth());
					// Copies drawRectf so later changes to it do not alter the stored line.
					line.setCurrentRect(new RectF(ToolBox.drawRectf));
					shapesHistory.addShape(line);
				}
			}
		}
		invalidate();
		return false;
	}
	
	/**
	 * 获取选中状态下整体Shape的大小
	 * @param shapeSize
	 */
	private void compareShapeSelectedSize(RectF shapeSize) {
		// 获取最小值
		if (shapeSize.left < selectShapeSize.left) {
			selectShapeSize.left = shapeSize.left;
		}
		if (shapeSize.top < selectShapeSize.top) {
			selectShapeSize.top = shapeSize.top;
		}
		// 获取最大值
		if (shapeSize.right > selectShapeSize.right) {
			selectShapeSize.right = shapeSize.right;
		}
		if (shapeSize.bottom > selectShapeSize.bottom) {
			selectShapeSize.bottom = shapeSize.bottom;
		}
	}
	
	/**
	 * Box tools update the drag end and repaint. The eraser extends its trail in view coordinates
	 * and records xt, yt. The pen appends a point, smooths it, and stamps only the newly added
	 * segment.
	 */
	public void touchMove(float x, float y, float xt, float yt) {
		if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()
				|| ToolName.RECT == ToolBox.getInstance().getCurrentTool()
						.getName()
				|| ToolName.TEXT_RECT == ToolBox.getInstance()
						.getCurrentTool().getName()) {
			x2 = x;
			y2 = y;
			ToolBox.getInstance().getCurrentTool().touchMove(xt, yt);
			invalidate();
		} else {
			if (ToolName.ERASER == ToolBox.getInstance().getCurrentTool()
					.getName()) {
				path.lineTo(x, y);
				sourcePoints.add(new LinePointF(xt, yt, 0));
			} else {
				// 获取算法优化的点
				InkPoint pt = new InkPoint();
				pt.x = x;
				pt.y = y;
				// The start index is taken before appending. The new segment then begins at the
				// last point already drawn, so consecutive segments share one point.
				curStartIdx = curStroke.getPointList().size() - 1;
				curStartIdx = (curStartIdx < 0) ? 0 : curStartIdx;
				oriStroke.addPoint(pt);
				int nStartIndex = oriStroke.getPointList().size() - 1;
				StrokeTool.calPointParam(oriStroke, nStartIndex,
						brush.getWidth(), 1, scaleListener.getScale(), 0);
				List<InkPoint> pointList = StrokeTool.getRealtimePoints(
						oriStroke, curStroke, 1);
				curStroke.getPointList().addAll(pointList);
				curEndIdx = curStroke.getPointList().size() - 1;

				DrawPoints();
				sourcePoints.add(new LinePointF(xt, yt, 0));
			}
			invalidate();
		}
	}

	/**
	 * Box tools only record the drag start. The other tools reset the source points and path and
	 * begin a new trail or stroke.
	 */
	public void touchDown(float x, float y, float xt, float yt) {
		if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()
				|| ToolName.RECT == ToolBox.getInstance().getCurrentTool()
						.getName()
				|| ToolName.TEXT_RECT == ToolBox.getInstance()
						.getCurrentTool().getName()) {
			x1 = x;
			y1 = y;
			// 调用当前Tool的touchStart方法
			ToolBox.getInstance().getCurrentTool().touchStart(xt, yt);
		} else {
			sourcePoints.clear();
			path = new Path();
			Tool tool = ToolBox.getInstance().getCurrentTool();
			if (ToolName.ERASER == tool.getName()) {
				// The copy lets the width be scaled without changing ToolBox's paint. For example,
				// width 20 at scale 1.5 draws 30 px, while the stored source point keeps 20.
				paint = new Paint(ToolBox.getInstance().getEraserPaint());
				paint.setStrokeWidth(paint.getStrokeWidth()
						* scaleListener.getScale());
				path.moveTo(x, y);
				sourcePoints
						.add(new LinePointF(xt, yt, (paint.getStrokeWidth()/scaleListener.getScale())));
			} else {
				// 绘制路径重置
				drawPath.reset();
				// 落笔后只显示逐段画出的笔迹，不再每帧从历史重绘
				setDrawMode(true);
				// A fresh copy per stroke keeps the stroke's colour even if ToolBox's paint
				// changes mid-stroke.
				this.paint = new Paint(ToolBox.getInstance().getDrawPaint());
				brush = new SurperBrush(this.paint.getColor(), ToolBox
						.getInstance().getSuperPenWidth());
				// 按下时重新绘制一条新的笔迹
				InkPoint pt = new InkPoint();
				pt.x = x;
				pt.y = y;
				// Both index fields are reset and both strokes replaced, so no points from the
				// previous stroke are reused.
				curStartIdx = 0;
				curEndIdx = 0;
				// 实例笔迹(平滑笔迹)
				curStroke = new InkStroke();
				// 实例笔迹(几个有效点)
				oriStroke = new InkStroke();
				// 算法优化点
				oriStroke.addPoint(pt);
				StrokeTool.calPointParam(oriStroke, 0, brush.getWidth(), 0,
						scaleListener.getScale(), 0);
				// When the original stroke still has one point, touchMove runs with the same
				// coordinates. This seeds curStroke and adds the first source point.
				if (oriStroke.getPointList().size() <= 1) {
					this.touchMove(x, y, xt, yt);
				}
			}
		}
	}

	/**
	 * Forces the next onDraw to wipe the bitmap and redraw the history.
	 */
	public void invalidateLast() {
		drawMode = false;
		invalidate();
	}

	/**
	 * Discards the current eraser path and the collected source points.
	 */
	public void scaleEnd() {
		path.reset();
		sourcePoints.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// 获得缩放倍率
			float scale = scaleListener.getScale();
			// rectF is the visible area in page units; shapes receive it with the scale when
			// drawn.
			rectF.set(getLeft() / scale, getTop() / scale, getRight() / scale, getBottom() / scale);
			if (drawMode) {
				// 绘制渲染好的笔迹
				canvas.drawBitmap(mBitmap, 0, 0, null);
				// 在最后一个图层绘制实时的笔迹
				if (x2 == 0 && y2 == 0) {
					Tool tool = ToolBox.getInstance().getCurrentTool();
					if (tool.getName() == ToolName.TEXT) {
						// do nothing
					} else if (ToolName.RECT == tool.getName()) {
						// In RECT mode the bitmap is wiped on every frame and all non-image shapes
						// are redrawn, including selected ones, followed by the selection frame.
						mBitmap.eraseColor(0);
						mCanvas.drawColor(0);
						if(shapesHistory != null){
							List<Shape> shapes = shapesHistory.getShapes();
							for (Shape shape : shapes) {
								if (!(shape instanceof MoveImage)) {
									shape.draw(mCanvas, scale, rectF);
								}
							}
							TextShape textShape = shapesHistory.getTextShape();
							if (textShape != null) {
								textShape.draw(mCanvas, scale, rectF);
							}
							List<NativeComponent> componentShapes = shapesHistory
									.getComponentShapes();
							if (componentShapes != null
									&& !componentShapes.isEmpty()) {
								for (NativeComponent shape : componentShapes) {
									shape.draw(mCanvas, scale, rectF);
								}
							}
							canvas.drawBitmap(mBitmap, 0, 0, null);
							// 画出选中部分的区域
							if (!selectShapeSize.isEmpty()) {
								// Enforces a minimum on-screen size of 40 dp by widening both
								// sides equally. For example, 10 page units at scale 2 is 20 px;
								// if 40 dp is 80 px, each side grows by (80-20)/2/2 = 15 units.
								// The change is written into selectShapeSize itself.
								if ((selectShapeSize.width() * scale) < DisplayUtil.convertDIP2PX(40)) {
									selectShapeSize.left -= (DisplayUtil.convertDIP2PX(40)
														- (selectShapeSize.width() * scale))
														/ 2.0f
														/ scale;
									selectShapeSize.right += (DisplayUtil.convertDIP2PX(40)
														- (selectShapeSize.width() * scale))
														/ 2.0f
														/ scale;
								}
								if ((selectShapeSize.height() * scale) < DisplayUtil.convertDIP2PX(40)) {
									selectShapeSize.top -= (DisplayUtil.convertDIP2PX(40)
														- (selectShapeSize.height() * scale))
														/ 2.0f 
														/ scale;
									selectShapeSize.bottom += (DisplayUtil.convertDIP2PX(40)
														- (selectShapeSize.height() * scale))
														/ 2.0f 
														/ scale;
								}
								// Page units go back to view units by multiplying by scale and
								// subtracting the view offset.
								canvas.drawRect(selectShapeSize.left * scale - getLeft(),
										selectShapeSize.top * scale - getTop(),
										selectShapeSize.right * scale - getLeft(),
										selectShapeSize.bottom * scale - getTop(),
										ToolBox.getInstance().getSelectPaint());
								// 重新取得bitmap资源
								canvas.drawBitmap(
										ThumbnailUtils.extractThumbnail(
												BitmapFactory.decodeResource(getResources(),
														R.drawable.icon_scale),
												DisplayUtil.convertDIP2PX(40),
												DisplayUtil.convertDIP2PX(40)),
										selectShapeSize.right * scale - getLeft()
												- DisplayUtil
														.convertDIP2PX(20),
										selectShapeSize.bottom * scale - getTop()
												- DisplayUtil
														.convertDIP2PX(20),
										null);
							}
						}
				        
					} else {
						if (paint != null) {
							if (ToolName.ERASER == tool.getName()) {
								// The eraser trail is drawn into the bitmap itself, so it persists
								// until the bitmap is wiped or replaced.
								mCanvas.drawPath(path, paint);
								canvas.drawBitmap(mBitmap, 0, 0, null);
							} else {
								canvas.drawBitmap(mBitmap, 0, 0, null);
							}
						}
					}
				} else {
					if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
							.getName()
							|| ToolName.TEXT_RECT == ToolBox.getInstance()
									.getCurrentTool().getName()) {
						// During a drag the rubber-band box is drawn over the bitmap shown above
						// and is never written into it.
						canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2),
								Math.max(x1, x2), Math.max(y1, y2), ToolBox
										.getInstance().getSelectContentPaint());
					} else {
						canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2),
								Math.max(x1, x2), Math.max(y1, y2), ToolBox
										.getInstance().getPrePaint());
					}
				}
			} else {
				// Redraw mode skips images and selected shapes, then draws the text shape and
				// native components over the other shapes.
				mBitmap.eraseColor(0);
				mCanvas.drawColor(0);
				if(shapesHistory != null){
					List<Shape> shapes = shapesHistory.getShapes();
					if (shapes != null && !shapes.isEmpty()) {
						for (int i = 0, len = shapes.size(); i < len; i++) {
							Shape shape = shapes.get(i);
							if (!(shape instanceof MoveImage) && !shape.isSelected()) {
								shape.draw(mCanvas, scale, rectF);
							}
						}
					}
					// 渲染文本
					TextShape textShape = shapesHistory.getTextShape();
					if (textShape != null) {
						textShape.draw(mCanvas, scale, rectF);
					}
					// 渲染组件
					List<NativeComponent> componentShapes = shapesHistory
							.getComponentShapes();
					if (componentShapes != null && !componentShapes.isEmpty()) {
						for (NativeComponent shape : componentShapes) {
							shape.draw(mCanvas, scale, rectF);
						}
					}
					canvas.drawBitmap(mBitmap, 0, 0, null);
				}
			}
		}
	}
	
	public void setDrawMode(boolean mode) {
		this.drawMode = mode;
	}
	
	/**
	 * Drops the eraser trail and forces a full redraw from history.
	 */
	public void refersh(){
		path.reset();
		drawMode = false;
		invalidate();
	}
	
	/**
	 * After clear, onDraw draws nothing until setPatchArea or setFrame supplies a new bitmap.
	 * shapesHistory must be set, because it is cleared here.
	 */
	public void clear() {
		if (mBitmap != null && mBitmap.isRecycled() == false) {
			mBitmap.recycle();
			mBitmap = null;
		}
		shapesHistory.clear();
		sourcePoints.clear();
		// the canvas lets go of the bitmap and stays for the next one
		if (mCanvas != null) {
			mCanvas.setBitmap(null);
		}
	}
	

}
