/*
 * Holds a freehand stroke as a list of sampled points with a color and base width. It renders the
 * stroke by replaying those points through StrokeTool as a start, moves and an up. Each resulting
 * variable-width point becomes a circle, and the union of those circles is cached as one path. The
 * draw methods reuse that cached path until moveTo or scaleTo clear it. The points are also read
 * from and written to JSON with coordinates and widths scaled, and the eraser tests check the
 * points against a rectangle or an eraser polyline.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.com.quarelor.word.model.LineDraw;
import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.tools.StrokeTool;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperLine extends Shape {

    private Path path = new Path();

    /**
     * Cached outline built by getPPath from all points; null means it must be rebuilt on the next
     * draw call.
     */
    private Path pPath;

    private List<LinePointF> points = new ArrayList<LinePointF>();

    /**
     * Paints the cached outline; both data constructors create it from the color and the width
     * truncated to int.
     */
    private SurperBrush brush;
    /**
     * curStroke collects the output points StrokeTool produces, while oriStroke holds the raw
     * input points fed to it.
     */
    private InkStroke curStroke;

    /**
     * curStartIdx and curEndIdx bound, inclusively, the part of curStroke that the latest replay
     * step added.
     */
    private int curStartIdx = 0;
    private int curEndIdx = 0;
    /**
     * Product of every ratio passed to scaleTo; multiplied with mScale to give the scale
     * StrokeTool uses for widths.
     */
    private float zoomScale = 1f;
    private InkStroke oriStroke;
    /**
     * Scale given to the most recent draw call, or 5 after drawBigger; it is also written as the
     * scale field of the generator output.
     */
    private float mScale;
    public SuperLine() {
        super(0, 0);
    }

    /**
     * The caller's list is kept, not copied, so moveTo and scaleTo change the caller's point
     * objects. The bounds grow to cover every point; a lone point is widened by its own stroke
     * width on each side, e.g. a point at (10,10) with width 3 gives bounds (7,7)-(13,13).
     */
    public SuperLine(List<LinePointF> points, int color, float width) {
        super(color, width);
        super.strokeWidth = width;
        this.points = points;
        paint.setColor(color);
        brush = new SurperBrush(color, (int) width);
        for (LinePointF point : points) {
            if (points.size() == 1) {
                compareShapeSize(point.x - point.getStrokeWidth(), point.y - point.getStrokeWidth());
                compareShapeSize(point.x + point.getStrokeWidth(), point.y + point.getStrokeWidth());
            } else {
                compareShapeSize(point.x, point.y);
            }
        }
    }

    /**
     * Reads the JSON form, multiplying the line width, every coordinate and every point width by
     * ratio. Missing red, green or blue default to 0 and a missing point width becomes 0. A
     * JSONException is printed and leaves the shape with whatever points were read so far.
     */
    public SuperLine(JSONObject jsonObject, float ratio) {
        try {
            super.strokeWidth = Float.parseFloat(jsonObject.getString("width")) * ratio;
            int r, g, b;
            if (jsonObject.isNull("red"))
                r = 0;
            else
                r = jsonObject.getInt("red");
            if (jsonObject.isNull("green"))
                g = 0;
            else
                g = jsonObject.getInt("green");
            if (jsonObject.isNull("blue"))
                b = 0;
            else
                b = jsonObject.getInt("blue");

            super.color = Color.rgb(r, g, b);
            brush = new SurperBrush(color, (int) strokeWidth);
            JSONArray jsonArray = jsonObject.getJSONArray("points");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject pointjson = jsonArray.getJSONObject(i);
                float cx = Float.parseFloat(pointjson.getString("cx")) * ratio;
                float cy = Float.parseFloat(pointjson.getString("cy")) * ratio;
                if (pointjson.isNull("width")) {
                    points.add(new LinePointF(cx, cy, 0));
                } else {
                    points.add(new LinePointF(cx, cy, (float) pointjson.getDouble("width") * ratio));
                }


                // With only one point the bounds are grown by that point's width, falling back to
                // the line's strokeWidth when the point has none, so a dot is not a zero-size box.
                if (jsonArray.length() == 1) {
                    float b_x =  cx - (pointjson.isNull("width") ? super.strokeWidth : (float) pointjson.getDouble("width") * ratio);
                    float b_y =  cy - (pointjson.isNull("width") ? super.strokeWidth : (float) pointjson.getDouble("width") * ratio);
                    compareShapeSize(b_x,b_y);

                    float e_x = cx + (pointjson.isNull("width") ? super.strokeWidth : (float) pointjson.getDouble("width") * ratio);
                    float e_y = (pointjson.isNull("width") ? super.strokeWidth : (float) pointjson.getDouble("width") * ratio) + cy;
                    compareShapeSize(e_x,e_y);
                }else{
                    compareShapeSize(cx, cy);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 每次触屏事件的差异笔迹
     */
    private Path getPath() {
        int total = curStroke.getPointList().size();
        Path path = null;
        // Builds a fresh path of circles, one per curStroke point in the window, each with a
        // diameter equal to the point's width; it returns null when the window is empty or out of
        // range, and callers skip a null result.
        if (total > 0 && curStartIdx <= curEndIdx && curStartIdx >= 0 && curEndIdx < total) {
            path = new Path();
            for (int s = curStartIdx; s <= curEndIdx; ++s) {
                InkPoint point = (InkPoint) curStroke.getPointList().get(s);
                float curX = point.x;
                float curY = point.y;
                path.addCircle(curX, curY, point.width / 2, Path.Direction.CW);
            }
        }
        return path;
    }

    /**
     * Starts a replayed stroke: it resets both strokes and the window, registers the first raw
     * point with StrokeTool, then runs the same coordinates through TouchMove so the first circles
     * are produced.
     */
    private Path TouchStart(float x, float y, Canvas canvas) {
        InkPoint point = new InkPoint();
        point.x = x;
        point.y = y;
        curStartIdx = curEndIdx = 0;
        curStroke = new InkStroke();
        oriStroke = new InkStroke();
        oriStroke.addPoint(point);

        // The width is scaled by mScale*zoomScale, so draw must set mScale before the path is
        // built.
        StrokeTool.calPointParam(oriStroke, 0, (int) strokeWidth, 1, mScale*zoomScale, 1);
        Path path_1 = TouchMove(x, y, canvas);

        return path_1;
    }

    /**
     * Adds one raw point and appends the new output points. The window starts at the last point
     * already in curStroke, so the new circles overlap the previous ones by one; e.g. with 4
     * points present and 3 returned, circles 3 to 6 are built.
     */
    private Path TouchMove(float x, float y, Canvas canvas) {
        InkPoint point = new InkPoint();
        point.x = x;
        point.y = y;
        curStartIdx = curStroke.getPointList().size() - 1;
        curStartIdx = curStartIdx < 0 ? 0 : curStartIdx;
        oriStroke.addPoint(point);
        int idx = oriStroke.getPointList().size();
        StrokeTool.calPointParam(oriStroke, idx - 1, (int) strokeWidth, 1, mScale*zoomScale, 1);
        List<InkPoint> strokes = StrokeTool.getRealtimePoints(oriStroke, curStroke, 1);
        curStroke.getPointList().addAll(strokes);
        curEndIdx = curStroke.getPointList().size() - 1;
        Path path_1 = getPath();
        return path_1;
    }

    /**
     * Works like TouchMove but passes 2 to StrokeTool where TouchStart and TouchMove pass 1, and
     * it is called once, for the last point.
     */
    private Path TouchUp(float x, float y, Canvas canvas) {
        InkPoint point = new InkPoint();
        point.x = x;
        point.y = y;
        oriStroke.addPoint(point);
        int idx = oriStroke.getPointList().size();
        curStartIdx = curStroke.getPointList().size() - 1;
        curStartIdx = curStartIdx < 0 ? 0 : curStartIdx;
        StrokeTool.calPointParam(oriStroke, idx - 1, (int) strokeWidth, 2, mScale*zoomScale, 1);
        List<InkPoint> strokes = StrokeTool.getRealtimePoints(oriStroke, curStroke, 2);
        curStroke.getPointList().addAll(strokes);
        curEndIdx = curStroke.getPointList().size() - 1;
        // For a one-point stroke this sets the width on the point already held by oriStroke, after
        // StrokeTool has produced the output points.
        if (points.size() == 1) {
            point.width = strokeWidth;
        }
        Path path_1 = getPath();
        return path_1;
    }

    /**
     * Builds the outline on first use with the current zoom as mScale, then draws the cached path
     * unchanged; a later zoom does not rebuild it until moveTo or scaleTo clear pPath.
     */
    @Override
    public void draw(Canvas canvas, float zoomScale) {
        if (!isErased) {
            mScale = zoomScale;
            if (pPath == null) {
                getPPath(canvas);
            }
            brush.drawLinePath(canvas, pPath);
        }
    }

    /**
     * Replays the stored points as a touch sequence. A single point goes straight to TouchUp;
     * otherwise the first goes to TouchStart, the middle ones to TouchMove and the last to
     * TouchUp. Each step's circles are appended to pPath, and an empty list leaves pPath empty.
     */
    private void getPPath(Canvas canvas) {
        pPath = new Path();
        if (points.size() == 1) {
            PointF point = points.get(0);
            Path lastPath = null;
            // TouchUp needs fresh strokes here because TouchStart, which normally creates them, is
            // skipped.
            curStartIdx = curEndIdx = 0;
            curStroke = new InkStroke();
            oriStroke = new InkStroke();
            lastPath = TouchUp(point.x, point.y, canvas);
            if (lastPath != null) {
                pPath.addPath(lastPath);
            }
        } else if (points.size() > 0) {
            int total = points.size();

            Path lastPath = null;
            PointF point = points.get(0);
            lastPath = TouchStart(point.x, point.y, canvas);
            if (lastPath != null)
                pPath.addPath(lastPath);
            for (int i = 1; i < total - 1; i++) {
                point = points.get(i);
                lastPath = TouchMove(point.x, point.y, canvas);
                if (lastPath != null)
                    pPath.addPath(lastPath);
            }
            point = points.get(total - 1);
            lastPath = TouchUp(point.x, point.y, canvas);
            if (lastPath != null)
                pPath.addPath(lastPath);
        }
    }

    /**
     * Draws a copy of the cached path scaled by ratio and shifted so the top-left of shapeSize
     * maps to the canvas origin; e.g. ratio 2 and left 50 put x 60 at 20. The cached path itself
     * stays unscaled.
     */
    @Override
    public void draw(Canvas canvas, float ratio, RectF shapeSize) {
        if (!isErased) {
            mScale = ratio;
            if (pPath == null) {
                getPPath(canvas);
            }
            Path newPath = new Path(pPath);
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            matrix.postTranslate(-shapeSize.left * ratio, -shapeSize.top * ratio);
            newPath.transform(matrix);
            brush.drawLinePath(canvas, newPath);
        }
    }

    /**
     * Works like the scaled draw but with a fixed magnification of 5, which also becomes mScale.
     * It uses pPath as already built and always returns true.
     */
    @Override
    public boolean drawBigger(Canvas canvas, RectF shapeSize) {
        if (!isErased) {
            mScale = 5;
            Path newPath = new Path(pPath);
            Matrix matrix = new Matrix();
            matrix.setScale(mScale, mScale);
            matrix.postTranslate(-shapeSize.left*mScale, -shapeSize.top*mScale);
            newPath.transform(matrix);
            brush.drawLinePath(canvas,newPath);
        }
        return true;
    }

    /**
     * Streams the line only when it is not erased. The width, coordinates and point widths are all
     * multiplied by the X local-to-web factor; coordinates go out as formatted strings and widths
     * as numbers, and mScale is written as a string.
     */
    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        if (!isErased) {
            g.writeStartObject();
            g.writeNumberField("width", super.strokeWidth * DisplayUtil.getScaleXLocalToWeb());// 录入坐标宽高比
            // Splits the packed color into channels; e.g. 0xFF336699 gives red 51, green 102 and
            // blue 153, and alpha is dropped.
            int red = (color & 0xff0000) >> 16;
            int green = (color & 0x00ff00) >> 8;
            int blue = (color & 0x0000ff);
            g.writeNumberField("red", red);
            g.writeNumberField("green", green);
            g.writeNumberField("blue", blue);
            g.writeStringField("type", "line");
            g.writeStringField("id", "");
            g.writeStringField("scale",""+mScale);
            g.writeArrayFieldStart("points");
            for (LinePointF point : points) {
                g.writeStartObject();
                g.writeStringField("cx", decimalFormat.format(point.x * DisplayUtil.getScaleXLocalToWeb()));
                g.writeStringField("cy", decimalFormat.format(point.y * DisplayUtil.getScaleXLocalToWeb()));
                g.writeNumberField("width", point.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());
                g.writeEndObject();
            }
            g.writeEndArray();
            g.writeEndObject();
        }
    }

    @Override
    public void json2Obj() {

    }

    /**
     * Builds the same fields as the generator version except id and scale, and it writes them
     * whether or not the line is erased.
     */
    @Override
    public JSONObject obj2Json() throws Exception {
        JSONObject lineObj = new JSONObject();
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);

        lineObj.put("width", super.strokeWidth * DisplayUtil.getScaleXLocalToWeb());// 录入坐标宽高比
        lineObj.put("red", red);
        lineObj.put("green", green);
        lineObj.put("blue", blue);
        lineObj.put("type", "line");
        JSONArray pointarry = new JSONArray();
        for (int i = 0; i < points.size(); i++) {
            JSONObject pointObj = new JSONObject();
            LinePointF point = points.get(i);
            pointObj.put("cx", decimalFormat.format(point.x * DisplayUtil.getScaleXLocalToWeb()));
            pointObj.put("cy", decimalFormat.format(point.y * DisplayUtil.getScaleXLocalToWeb()));
            pointObj.put("width", point.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());
            pointarry.put(i, pointObj);
        }
        lineObj.put("points", pointarry);
        return lineObj;
    }

    /**
     * Shifts every point and the bounds by the same offset, then clears pPath so the next draw
     * rebuilds the outline at the new position.
     */
    @Override
    public void moveTo(float dx, float dy) {
        for (LinePointF point : points) {
            point.x += dx;
            point.y += dy;
        }
        shapeSize.left += dx;
        shapeSize.right += dx;
        shapeSize.top += dy;
        shapeSize.bottom += dy;
        pPath = null;
    }

    /**
     * Scales each point and the bounds through the inherited scaleTo with shapeSize, and folds
     * ratio into zoomScale so rebuilt widths follow the zoom.
     */
    @Override
    public void scaleTo(float ratio, RectF shapeSize) {
        for (LinePointF point : points) {
            scaleTo(point, ratio, shapeSize);
        }
        zoomScale *= ratio;
        LinePointF origin = new LinePointF(this.shapeSize.left, this.shapeSize.top, ratio);
        origin = super.scaleTo(origin, ratio, shapeSize);
        // Right and bottom must be computed before left and top are overwritten, since width() and
        // height() read them; e.g. left 10, right 30, ratio 2 and origin x 5 give right 45 and
        // left 5.
        this.shapeSize.right = this.shapeSize.width() * ratio + origin.x;
        this.shapeSize.bottom = this.shapeSize.height() * ratio + origin.y;
        this.shapeSize.left = origin.x;
        this.shapeSize.top = origin.y;
        pPath = null;
    }

    /**
     * Tests sample points only: it returns true as soon as any point lies inside the rectangle, so
     * a segment crossing the rectangle between two outside points is not found.
     */
    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        LogUtil.d("Line", "isContainPoints");
        RectF rectF = new RectF(left, top, right, bottom);
        for (PointF point : points) {
            if (rectF.contains(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks an eraser polyline of at least two points against this stroke; a lone stroke point
     * goes to isContainLinesPoint. Otherwise each stroke segment is paired with each eraser
     * segment. It is a hit if the eraser segment meets the centre segment or one of four copies
     * shifted diagonally by half the stroke width plus radius, or if an eraser endpoint falls in a
     * square of that half-size around either stroke endpoint. E.g. width 4 and radius 3 give a
     * shift of 5. A getIntersect result other than -1 counts as a crossing.
     */
    public boolean isContainLines(List<LinePointF> points2, float radius) throws Exception {
        if (points2.size() > 1) {
            LinePointF lastPoint = points.get(0);
            if (this.points.size() == 1) {
                return isContainLinesPoint(lastPoint, points2, radius);
            }
            for (int i = 1; i < this.points.size(); i++) {
                LinePointF point = points.get(i);
                LineDraw lineCenter = new LineDraw(lastPoint, point);
                // line has its own zero-width points so it can be moved without changing
                // lineCenter, which keeps the original segment.
                LineDraw line = new LineDraw(new LinePointF(lastPoint.x, lastPoint.y, 0), new LinePointF(point.x, point.y, 0));
                LinePointF lastPoint2 = points2.get(0);
                for (int j = 1; j < points2.size(); j++) {
                    LinePointF point2 = points2.get(j);
                    LineDraw line2 = new LineDraw(lastPoint2, point2);
                    // back onto the stroke segment, which the previous eraser segment left shifted
                    line.getP1().set(lineCenter.getP1().x, lineCenter.getP1().y);
                    line.getP2().set(lineCenter.getP2().x, lineCenter.getP2().y);
                    if (line2.getIntersect(line) != -1) {
                        return true;
                    }
                    // Half the width of the segment's first point plus the eraser radius is used
                    // for both ends of the segment.
                    line.getP1().x = lineCenter.getP1().x - (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().x = lineCenter.getP2().x - (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP1().y = lineCenter.getP1().y - (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().y = lineCenter.getP2().y - (lastPoint.getStrokeWidth() / 2 + radius);
                    if (line2.getIntersect(line) != -1) {
                        return true;
                    }

                    line.getP1().x = lineCenter.getP1().x - (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().x = lineCenter.getP2().x - (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP1().y = lineCenter.getP1().y + (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().y = lineCenter.getP2().y + (lastPoint.getStrokeWidth() / 2 + radius);
                    if (line2.getIntersect(line) != -1) {
                        return true;
                    }

                    line.getP1().x = lineCenter.getP1().x + (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().x = lineCenter.getP2().x + (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP1().y = lineCenter.getP1().y - (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().y = lineCenter.getP2().y - (lastPoint.getStrokeWidth() / 2 + radius);
                    if (line2.getIntersect(line) != -1) {
                        return true;
                    }

                    line.getP1().x = lineCenter.getP1().x + (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().x = lineCenter.getP2().x + (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP1().y = lineCenter.getP1().y + (lastPoint.getStrokeWidth() / 2 + radius);
                    line.getP2().y = lineCenter.getP2().y + (lastPoint.getStrokeWidth() / 2 + radius);
                    if (line2.getIntersect(line) != -1) {
                        return true;
                    }

                    // The squares catch an eraser endpoint lying near a stroke endpoint even when
                    // the eraser segment crosses none of the shifted copies.
                    RectF rectF = new RectF(lastPoint.x - (lastPoint.getStrokeWidth() / 2 + radius), lastPoint.y - (lastPoint.getStrokeWidth() / 2 + radius),
                            lastPoint.x + (lastPoint.getStrokeWidth() / 2 + radius), lastPoint.y + (lastPoint.getStrokeWidth() / 2 + radius));
                    if (rectF.contains(lastPoint2.x, lastPoint2.y) || rectF.contains(point2.x, point2.y)) {
                        return true;
                    }
                    rectF = new RectF(point.x - (lastPoint.getStrokeWidth() / 2 + radius), point.y - (lastPoint.getStrokeWidth() / 2 + radius),
                            point.x + (lastPoint.getStrokeWidth() / 2 + radius), point.y + (lastPoint.getStrokeWidth() / 2 + radius));
                    if (rectF.contains(lastPoint2.x, lastPoint2.y) || rectF.contains(point2.x, point2.y)) {
                        return true;
                    }
                    lastPoint2 = points2.get(j);
                }
                lastPoint = this.points.get(i);
            }
        }
        return false;
    }

    /**
     * 根据点画笔判断橡皮点是否与该线相交
     */
    private boolean isContainLinesPoint(LinePointF lpf, List<LinePointF> points, float radius) {
        if (points.size() > 1) {
            PointF lastP = points.get(0);
            for (int i = 1; i < points.size(); i++) {
                PointF curP = points.get(i);
                // A segment is tested only if the point lies in the segment's bounding box grown
                // by radius plus the full stroke width. The distance to the segment's infinite
                // line is then compared with that same sum; e.g. segment (0,0)-(2,2) gives k 1 and
                // b 0, and point (2,0) is 1.41 away.
                RectF rectF = new RectF(Math.min(lastP.x, curP.x) - radius - lpf.getStrokeWidth(), Math.min(lastP.y, curP.y) - radius - lpf.getStrokeWidth(),
                        Math.max(lastP.x, curP.x) + radius + lpf.getStrokeWidth(), Math.max(lastP.y, curP.y) + radius + lpf.getStrokeWidth());
                if (rectF.contains(lpf.x, lpf.y)) {
                    float k = getK(lastP, curP);
                    float b = getB(lastP, curP);
                    // an upright eraser segment has no slope: the distance is across x
                    float distance = lastP.x == curP.x ? Math.abs(lpf.x - lastP.x) : getDistancePoint2Line(k, b, lpf);
                    if (distance <= lpf.getStrokeWidth() + radius) {// 相交
                        return true;
                    }
                }
                lastP = points.get(i);
            }
        }
        return false;
    }

    /**
     * Perpendicular distance from point to the line y = kx + b, computed as |kx - y + b| / sqrt(k²
     * + 1).
     */
    private float getDistancePoint2Line(float k, float b, PointF point) {
        return (float) ((Math.abs(point.x * k - point.y + b)) / (Math.sqrt(k * k + 1)));
    }

    /**
     * Slope of the line through both points; it is infinite when their x values are equal, which
     * the caller handles by testing x equality first.
     */
    private float getK(PointF point1, PointF point2) {
        return (point1.y - point2.y) / (point1.x - point2.x);
    }

    /**
     * Intercept b of that line, computed as (x1*y2 - x2*y1) / (x1 - x2).
     */
    private float getB(PointF point1, PointF point2) {
        return (point1.x * point2.y - point2.x * point1.y) / (point1.x - point2.x);
    }

    /**
     * This shape never reports a hit for the circle test.
     */
    @Override
    public boolean isContainPointsInCircle(float x, float y, float radius) {
        return false;
    }

    @Override
    public void scaleEnd() {
    }
}
