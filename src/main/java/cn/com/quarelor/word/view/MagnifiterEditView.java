/*
 * Provides the magnified handwriting surface, where touches at FACTOR times the page scale become
 * pen strokes or eraser sweeps. Each gesture is drawn at once into an offscreen bitmap and is also
 * recorded in page units (touch / FACTOR + drawRect corner), so that on ACTION_UP it can be added
 * to the shared ShapesHistory as a SuperLine, or, for the eraser, hit-tested against the existing
 * shapes. onDraw either re-renders every history shape enlarged into the bitmap, or just copies
 * the bitmap after incremental drawing. Touches right of a line at four fifths of the width
 * schedule an automatic move of the magnified window through the parent MagnifiterViewGroup.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.shapes.InkPoint;
import cn.com.quarelor.word.shapes.InkStroke;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.SurperBrush;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.StrokeTool;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class MagnifiterEditView extends View {
    /**
     * Scale between page units and this view's pixels: touch coordinates are divided by it to get
     * page units, and pen and eraser widths are multiplied by it for on-screen drawing.
     */
    public static final int FACTOR = 5;
    /**
     * Offscreen layer that holds the enlarged shapes and the stroke in progress; it is created
     * once the size is known and copied to the screen in onDraw.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path path;
    private InkStroke oriStroke;
    private InkStroke curStroke;
    private SurperBrush brush;
    private Paint paint;
    private boolean drawFlag = false;
    /**
     * curStartIdx..curEndIdx is the slice of curStroke drawn by the latest DrawPoints call.
     */
    private int curStartIdx = 0;
    private int curEndIdx = 0;
    private Path drawPath = new Path();
    private int height, width;
    /**
     * Page region shown in this view, in page units; set by needDraw and used both to convert
     * touches and to render shapes enlarged.
     */
    private RectF drawRect;
    float lastX, lastY, sourceX, sourceY;
    /**
     * The current gesture in page units, each point carrying a width also in page units; it is
     * copied into the SuperLine on ACTION_UP and cleared on the next ACTION_DOWN.
     */
    private List<LinePointF> sourcePoints = new ArrayList<LinePointF>();
    private boolean needRefresh;
    /**
     * X of the no-write line, computed in onDraw; reaching it during a gesture requests an
     * automatic move.
     */
    private int leftx;
    private boolean needMove;
    private MoveRunable moveRunable;
    private MagnifiterViewGroup viewGroup;
    /**
     * 0 while the pen is active and 1 while the eraser is, chosen on ACTION_DOWN from the current
     * tool.
     */
    private int earseFlag;
    /**
     * Set after an erase removed shapes, so that the next onDraw repaints the remaining shapes
     * into the freshly created bitmap once.
     */
    private boolean bgNeedFlag;

    public MagnifiterEditView(Context context) {
        super(context);
        path = new Path();
        mCanvas = new Canvas();
    }

    public MagnifiterEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        mCanvas = new Canvas();
    }

    public void setViewGroup(MagnifiterViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bitmap is made only on the first layout that has a size; later size changes keep the
        // old bitmap and its width and height.
        if (changed && mBitmap == null) {
            if (drawRect == null) {
                drawRect = new RectF();
            }
            width = r - l;
            height = b - t;
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            mCanvas.setBitmap(mBitmap);
        }
    }

    /**
     * Wipes the layer and clears drawFlag, so the next onDraw rebuilds it from whatever
     * ShapesHistory now holds.
     */
    public void unDo() {
        if (mBitmap != null) {
            drawFlag = false;
            mBitmap.eraseColor(0);
            path.reset();
            invalidate();
        }
    }

    public void reDo() {
        if (mBitmap != null) {
            drawFlag = false;
            mBitmap.eraseColor(0);
            path.reset();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Full rebuild: each history shape and the text shape are drawn enlarged into the bitmap,
        // and drawFlag then stops this from repeating until someone clears it again.
        if (needRefresh || (drawRect != null && !drawFlag)) {
            needRefresh = false;
            drawFlag = true;

            mCanvas.save();
            List<Shape> shapes = viewGroup.getShapesHistory().getShapes();
            for (Shape shape : shapes) {
                shape.drawBigger(mCanvas, drawRect);
            }
            TextShape textShape = viewGroup.getShapesHistory().getTextShape();
            if (textShape != null) {
                textShape.drawBigger(mCanvas, drawRect);
            }
            mCanvas.restore();

            canvas.drawBitmap(mBitmap, 0, 0, null);
        } else if (paint != null) {
            // In pen mode the stroke has already been drawn into the bitmap by DrawPoints during
            // touch handling, so only a copy to the screen is needed here.
            if (earseFlag == 0) {
                mCanvas.drawPath(path, paint);
                canvas.drawBitmap(mBitmap, 0, 0, null);
            } else if (bgNeedFlag) {
                mCanvas.save();
                List<Shape> shapes = viewGroup.getShapesHistory().getShapes();
                for (Shape shape : shapes) {
                    shape.drawBigger(mCanvas, drawRect);
                }
                mCanvas.restore();
                canvas.drawBitmap(mBitmap, 0, 0, null);
                bgNeedFlag = false;
            } else {
                mCanvas.drawPath(path, paint);
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }
        // 画右侧不能写的区域
        leftx = getWidth() - getWidth() / 5;
        canvas.drawLine(leftx, 0, leftx, getHeight(),
                ToolBox.getInstance().getPrePaint());
    }

    /**
     * Appends one raw touch point, lets StrokeTool derive the smoothed points since the previous
     * call, and draws only those. curStartIdx starts at the last point already drawn, so each new
     * slice overlaps the old one by one point and the stroke stays joined. The phase argument
     * passed to StrokeTool is 1 here, 0 on the first point and 2 on the last.
     */
    public void touchMove(float x, float y, float sourceX, float sourceY) {
        InkPoint point = new InkPoint();
        point.x = x;
        point.y = y;

        curStartIdx = curStroke.getPointList().size() - 1;// InkStroke整数层中用于绘制的最后一个点的索引值
        curStartIdx = curStartIdx < 0 ? 0 : curStartIdx;

        oriStroke.addPoint(point);
        int count = oriStroke.getPointList().size();
        StrokeTool.calPointParam(oriStroke, count - 1, brush.getWidth(),
                1, 1, 0);// 计算要输入的InkPoint的属性
        List<InkPoint> realtimePointList = StrokeTool.getRealtimePoints(
                oriStroke, curStroke, 1);// 生成新的InkPoint集合
        List<InkPoint> pts = curStroke.getPointList();
        pts.addAll(realtimePointList);// 添加到InkStroke里面

        curEndIdx = curStroke.getPointList().size() - 1;// InkStroke整数层中已绘制点的最后一个点的索引值

        DrawPoints();
        // The same point is kept in page units, with the paint width divided by FACTOR.
        sourcePoints.add(new LinePointF(sourceX, sourceY, paint.getStrokeWidth()
                / FACTOR));
        invalidate();
    }

    /**
     * Draws curStroke points curStartIdx..curEndIdx as filled circles of each point's width into
     * the bitmap via the brush. It returns false, drawing nothing, when the slice is out of range
     * or curEndIdx is below 1, that is, when fewer than two smoothed points exist.
     */
    private boolean DrawPoints() {
        boolean bSuccess = true;

        drawPath.reset();

        int pointSize = curStroke.getPointList().size();
        if (pointSize <= 0 || curStartIdx < 0 || curStartIdx > curEndIdx
                || curEndIdx < 1 || curStartIdx >= pointSize
                || curEndIdx >= pointSize) {
            bSuccess = false;
        } else {
            for (int i = curStartIdx; i <= curEndIdx; i++) {
                InkPoint inkPoint = curStroke.getPointList().get(i);
                float x = inkPoint.x;
                float y = inkPoint.y;
                drawPath.addCircle(x, y, inkPoint.width / 2,
                        Path.Direction.CW);
            }
            brush.drawLinePath(mCanvas, drawPath);
        }

        return bSuccess;
    }

    /**
     * Ends a pen stroke like touchMove, but with phase 2 so StrokeTool can produce the closing
     * points. The stroke is stored in the history only when that final slice could be drawn; a
     * copy of sourcePoints is handed over because the list is reused by the next gesture.
     */
    public void touchUp(float x, float y, float sourceX, float sourceY) {
        InkPoint point = new InkPoint();
        point.x = x;
        point.y = y;

        oriStroke.addPoint(point);
        int nMaxCount = oriStroke.getPointList().size();// 原始InkStroke中的点集合数

        curStartIdx = curStroke.getPointList().size() - 1;// InkStroke整数层中用于绘制的最后一个点的索引值
        curStartIdx = curStartIdx < 0 ? 0 : curStartIdx;
        StrokeTool.calPointParam(oriStroke, nMaxCount - 1, brush.getWidth(),
                2, 1, 0);// 计算要输入的InkPoint的属性

        List<InkPoint> realtimePointList = StrokeTool.getRealtimePoints(
                oriStroke, curStroke, 2);// 生成新的InkPoint集合
        curStroke.getPointList().addAll(realtimePointList);// 添加到InkStroke里面
        curEndIdx = curStroke.getPointList().size() - 1;// InkStroke整数层中已绘制点的最后一个点的索引值
        sourcePoints.add(new LinePointF(sourceX, sourceY, paint.getStrokeWidth()
                / FACTOR));
        boolean suc = DrawPoints();
        if (suc) {
            SuperLine line = new SuperLine(new ArrayList<LinePointF>(
                    sourcePoints), paint.getColor(), ToolBox.getInstance()
                    .getSuperPenWidth());
            viewGroup.getShapesHistory().addShape(line);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending automatic move, so the window does not jump
                // while a stroke is starting.
                if (moveRunable != null) {
                    moveRunable.shutDown();
                }
                sourcePoints.clear();
                path = new Path();
                Tool brushTool = ToolBox.getInstance().getCurrentTool();
                // Example: with a touch at x = 250 and drawRect.left = 40, sourceX = 250 / 5 + 40
                // = 90 page units.
                sourceX = event.getX() / FACTOR + drawRect.left;
                sourceY = event.getY() / FACTOR + drawRect.top;
                if (ToolBox.ToolName.ERASER == brushTool.getName()) {
                    paint = new Paint(ToolBox.getInstance().getEraserPaint());
                    earseFlag = 1;
                    // The eraser paint is widened by FACTOR so the erased band on screen matches
                    // its width on the page.
                    paint.setStrokeWidth(paint.getStrokeWidth() * FACTOR);
                    path.moveTo(event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    sourceX = event.getX() / FACTOR + drawRect.left;
                    sourceY = event.getY() / FACTOR + drawRect.top;
                    sourcePoints.add(new LinePointF(sourceX, sourceY, paint
                            .getStrokeWidth() / FACTOR));
                } else {
                    paint = new Paint(ToolBox.getInstance().getDrawPaint());
                    earseFlag = 0;
                    brush = new SurperBrush(paint.getColor(), ToolBox
                            .getInstance().getSuperPenWidth() * FACTOR);
                    InkPoint point = new InkPoint();
                    point.x = event.getX();
                    point.y = event.getY();

                    curStartIdx = 0;
                    curEndIdx = 0;

                    curStroke = new InkStroke();
                    oriStroke = new InkStroke();

                    oriStroke.addPoint(point);
                    StrokeTool.calPointParam(oriStroke, 0, brush.getWidth(),
                            0, 1, 0);
                    // Feeding the down point through touchMove at once draws the first dot even
                    // when no move follows.
                    if (oriStroke.getPointList().size() <= 1) {
                        touchMove(point.x, point.y, sourceX, sourceY);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // needMove is only set here and cleared by MoveRunable, so once set it stays set
                // for the rest of the gesture.
                if (event.getX() >= leftx) {
                    needMove = true;
                }
                sourceX = event.getX() / FACTOR + drawRect.left;
                sourceY = event.getY() / FACTOR + drawRect.top;
                if (earseFlag == 0) {
                    touchMove(event.getX(), event.getY(), sourceX, sourceY);
                } else if (earseFlag == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    // Points closer than 3 pixels to the last one (0.6 page units) are skipped;
                    // each accepted point draws one curve segment, then the path restarts at the
                    // midpoint so the next segment continues from it.
                    if (Math.abs(x - lastX) >= 3 || Math.abs(y - lastY) >= 3) {
                        sourcePoints.add(new LinePointF(sourceX, sourceY, 0));
                        // 采用贝塞尔曲线连接两点，使线条更平滑
                        path.quadTo(lastX, lastY, (lastX + x) / 2,
                                (lastY + y) / 2);
                        mCanvas.drawPath(path, paint);
                        invalidate();
                        path.reset();
                        path.moveTo((lastX + x) / 2, (lastY + y) / 2);
                        lastX = x;
                        lastY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // An empty list means no gesture began on this view, so nothing is stored or
                // refreshed.
                if (sourcePoints.size() != 0) {
                    if (event.getX() >= leftx) {
                        needMove = true;
                    }
                    if (earseFlag == 0) {
                        sourceX = event.getX() / FACTOR + drawRect.left;
                        sourceY = event.getY() / FACTOR + drawRect.top;
                        touchUp(event.getX(), event.getY(), sourceX, sourceY);
                    } else {
                        // This line serves only for its bounds in the isContained test; it is
                        // never added to the history itself.
                        SuperLine line = new SuperLine(
                                new ArrayList<LinePointF>(sourcePoints),
                                paint.getColor(), ToolBox.getInstance()
                                .getSuperPenWidth() / 2);
                        List<Shape> removedShapes = new ArrayList<Shape>();
                        int shapeSize = viewGroup.getShapesHistory()
                                .getShapes().size();
                        // Shapes are scanned from newest to oldest. A cheap bounds test via
                        // isContained comes first, then a precise hit test using half the eraser
                        // width as the radius, in page units like the points (the paint is FACTOR
                        // times wider).
                        for (int i = shapeSize - 1; i >= 0; i--) {
                            Shape shape = viewGroup.getShapesHistory()
                                    .getShapes().get(i);
                            if (!shape.isErased()
                                    && shape.isContained(line.getShapeSize())) {
                                if (shape instanceof SuperLine) {
                                    try {
                                        boolean isContain = ((SuperLine) shape)
                                                .isContainLines(sourcePoints,
                                                        paint.getStrokeWidth() / 2 / FACTOR);
                                        if (isContain) {
                                            removedShapes.add(shape);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    for (LinePointF p : sourcePoints) {
                                        if (shape.isContainPointsInCircle(p.x,
                                                p.y, paint.getStrokeWidth() / 2 / FACTOR)) {
                                            removedShapes.add(shape);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!removedShapes.isEmpty()) {
                            // A blank bitmap replaces the old one so the erased shapes vanish;
                            // with bgNeedFlag set, onDraw then redraws the remaining shapes into
                            // it, and the RemovedShape entry records what this erase took away.
                            mBitmap = Bitmap.createBitmap(width, height,
                                    Bitmap.Config.ARGB_4444);
                            mCanvas.setBitmap(mBitmap);
                            viewGroup.getShapesHistory().addShape(
                                    new RemovedShape(removedShapes));
                            bgNeedFlag = true;
                        }
                    }

                    // The reader view is refreshed after every finished gesture and told whether
                    // the background must be redrawn because of an erase.
                    viewGroup.refershReaderView(bgNeedFlag);
                    needMove();
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Posts the automatic move with a 700 ms delay, leaving time for a new touch to cancel it
     * through shutDown.
     */
    private void needMove() {
        if (needMove) {
            moveRunable = new MoveRunable();
            postDelayed(moveRunable, 700);
        }
    }

    public boolean isDrawFlag() {
        return drawFlag;
    }

    public void setDrawFlag(boolean drawFlag) {
        this.drawFlag = drawFlag;
        if (mBitmap != null) {
            mBitmap.eraseColor(0);
        }
    }

    /**
     * Points this view at a new page region and forces a full rebuild on the next draw. If no
     * layout has given a size yet, the work is retried once after 2000 ms.
     */
    public void needDraw(RectF _drawRect) {
        this.drawRect = _drawRect;
        if (width == 0 || height == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawFlag = false;
                    if (mBitmap != null) {
                        mBitmap.eraseColor(0);
                    } else if (width > 0 && height > 0) {
                        // still without a size, as while hidden, there is nothing to make yet
                        mBitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_4444);
                        mCanvas.setBitmap(mBitmap);
                    }
                    invalidate();
                }
            }, 2000);
        } else {
            drawFlag = false;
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

    /**
     * Delayed task that asks the parent to move the magnified window unless shutDown was called
     * first; clearing needMove afterwards makes the next gesture start without a pending move.
     */
    private class MoveRunable implements Runnable {
        boolean runFlag = true;

        public void shutDown() {
            runFlag = false;
        }

        @Override
        public void run() {
            if (runFlag) {
                viewGroup.moveBiggerView();
                MagnifiterEditView.this.needMove = false;
            }
        }
    }
}
