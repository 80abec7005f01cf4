/*
 * Holds one freehand stroke as a list of points in model coordinates, each with its own width, and
 * draws, hit-tests, moves, scales and serializes it. The JSON constructor and both obj2Json
 * methods convert between these points and a web form, scaling coordinates and widths by a ratio
 * on read and by DisplayUtil.getScaleXLocalToWeb on write. The three draw methods share one Path
 * and the mLineWidth/preWidth pair. Ink strokes are drawn as midpoint-smoothed quadratic pieces
 * whose widths getLineWidth derives from segment length and stores back into the points. Eraser
 * strokes are drawn as one straight polyline with the eraser paint. isContainLines and
 * isContainLinesPoint decide whether an eraser polyline touches the stroke, and the inherited
 * bounds are grown in the constructors and shifted or scaled along with the points.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.com.quarelor.word.model.LineDraw;
import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Line extends Shape {

	/**
	 * Stroke points in model coordinates; each carries its own width, where 0 means the draw
	 * methods derive one from segment length.
	 */
	private List<LinePointF> points = new ArrayList<LinePointF>();

	/**
	 * Reused by every draw call; each draw resets it first, and ink strokes reset it again after
	 * each segment so each piece gets its own paint width.
	 */
	private Path path = new Path();

	/**
	 * Base width for the draw in progress; getLineWidth tapers around it and caps growth at twice
	 * this value.
	 */
	private float mLineWidth;

	/**
	 * Width of the previous segment, set to mLineWidth at the start of each draw and updated by
	 * each getLineWidth call, so consecutive segments differ by at most one step.
	 */
	private float preWidth;

	/**
	 * 0 marks an ink stroke; any other value makes the draw methods use the eraser paint and plain
	 * straight segments.
	 */
	private int iseraser;

	public Line() {
		super(0, 0);
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to the caller's list reach
	 * this line. iseraser still holds its default 0 here, so the paint takes the color.
	 */
	public Line(List<LinePointF> points, int color, float strokeWidth) {
		super(color, strokeWidth);

		this.points = points;
		if (iseraser == 0) {
			paint.setColor(color);
		}

		// A lone point has no extent, so the bounds are grown by its width on each side; with two
		// or more points the bounds just enclose the points. Example: one point at (10,10) with
		// width 3 gives bounds (7,7)-(13,13).
		for (LinePointF point : points) {
			if (points.size() == 1) { //单点时按线宽扩展边界
				compareShapeSize(point.x - point.getStrokeWidth(), point.y - point.getStrokeWidth());
				compareShapeSize(point.x + point.getStrokeWidth(), point.y + point.getStrokeWidth());
			} else {
				compareShapeSize(point.x, point.y);
			}
		}
	}

	/**
	 * Reads the web form written by obj2Json, multiplying coordinates and widths by ratio. The
	 * paint color is not set here, because the draw methods apply it on each call. A JSONException
	 * is printed and leaves the line with whatever fields and points were read before it.
	 */
	public Line(JSONObject shape, float ratio) {
		try {
				strokeWidth = Float.parseFloat(shape.getString("width")) * ratio;
				iseraser = Integer.parseInt(shape.getString("iseraser"));

				// Missing or null color components read as 0, so an absent color gives black.
				int red = shape.isNull("red") ? 0 : shape.getInt("red");
				int green = shape.isNull("green") ? 0 : shape.getInt("green");
				int blue = shape.isNull("blue") ? 0 : shape.getInt("blue");
				color = Color.rgb(red, green, blue);

				JSONArray pointsArray = shape.getJSONArray("points");
				
				for (int i = 0; i < pointsArray.length(); i++) {
					JSONObject Point = pointsArray.getJSONObject(i);
					float x = Float.parseFloat(Point
							.getString("cx")) * ratio;
					float y = Float.parseFloat(Point
							.getString("cy")) * ratio;
					// A point without its own width is stored with width 0, which the draw methods
					// treat as derive from segment length.
					if (Point.isNull("width")) {
						points.add(new LinePointF(x, y, 0));
					} else {
						points.add(new LinePointF(x, y,
								(float) Point.getDouble("width") * ratio));
					}
					// Same single-point bounds rule as the list constructor, falling back to the
					// line width when the point has none.
					if (pointsArray.length() == 1) {
						compareShapeSize(x - (Point.isNull("width") ? strokeWidth :
								(float) Point.getDouble("width") * ratio),
								y - (Point.isNull("width") ? strokeWidth :
										(float) Point.getDouble("width") * ratio));
						compareShapeSize(x + (Point.isNull("width") ? strokeWidth :
								(float) Point.getDouble("width") * ratio),
								y + (Point.isNull("width") ? strokeWidth :
									(float) Point.getDouble("width") * ratio));
					} else {
						compareShapeSize(x, y);
					}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getIsEraser() {
		return iseraser;
	}

	public void setIsEraser(int iseraser) {
		this.iseraser = iseraser;
	}

	/**
	 * Draws at scale multiple with the model origin at the canvas origin. getLineWidth is fed
	 * model units (lastX / multiple) so the taper does not change with zoom. Needs at least one
	 * point, since points.get(0) is read unconditionally.
	 */
	@Override
	public void draw(Canvas canvas, float multiple) {
		if (isErased) {
			return;
		}
		// Resetting mLineWidth and preWidth here makes every draw start the taper from the base
		// width.
		path.reset();
		mLineWidth = strokeWidth;
		preWidth = mLineWidth;
		if (iseraser == 0) {
			paint.setColor(color);
		} else {
			earsePaint.setStrokeWidth(strokeWidth * multiple);
		}
		PointF firstPoint = points.get(0);
		float startX = firstPoint.x * multiple;
		float startY = firstPoint.y * multiple;

		float lastX = startX;
		float lastY = startY;
		float currentX = 0;
		float currentY = 0;

		// A single ink point is drawn as a filled dot of the stroke width; a single eraser point
		// leaves the path empty, so nothing visible is drawn.
		if (points.size() < 2) {
			if (iseraser == 0) {
				paint.setStrokeWidth(strokeWidth * multiple);
				paintOneDab(canvas, multiple, startX, startY);
			}
		} else {
			path.moveTo(startX, startY);

			if (iseraser == 0) {
				// Selection pass: the smoothed pieces are first drawn with paintSelected, 4 pixels
				// wider than each piece, so the normal pass drawn over them leaves a halo.
				// Afterwards the path and last point are rewound to the first point for the normal
				// pass.
				if (isSelected) {
					for (int i = 1; i <= points.size() - 1; i++) {
						LinePointF pointF = points.get(i);
						// Points still at the base width or 0 get a width from getLineWidth,
						// written back in model units; points holding any other width are drawn
						// with it. Once a computed width differs from strokeWidth, later draws
						// reuse it instead of recomputing.
						if (strokeWidth == pointF.getStrokeWidth() || pointF.getStrokeWidth() == 0) {// 根据两点距离计算线宽
							getLineWidth(lastX / multiple, lastY / multiple, (pointF.x), (pointF.y), multiple);
							pointF.setStrokeWidth(paint.getStrokeWidth() / multiple);
						} else {
							paint.setStrokeWidth(pointF.getStrokeWidth() * multiple);
						}
						// Each piece runs from the previous midpoint, with the previous point as
						// control, to the midpoint of the previous and current points. Example:
						// points (0,0),(10,0),(10,10) give pieces ending at (5,0) and then (10,5),
						// with (10,0) as the second control point.
						currentX = pointF.x * multiple;
						currentY = pointF.y * multiple;
						// 画曲线的方法
						path.quadTo(lastX, lastY, (currentX + lastX) / 2,
								(currentY + lastY) / 2);
						paintSelected.setStrokeWidth(paint.getStrokeWidth() + 4);
						canvas.drawPath(path, paintSelected);
						// Each piece is drawn and the path cleared because the width can change
						// per segment, and one drawPath uses one paint width.
						path.reset();
						if (i != points.size()) {
							path.moveTo((currentX + lastX) / 2,(currentY + lastY) / 2);
						}
						lastX = currentX;
						lastY = currentY;
					}
					PointF firstpoint = points.get(0);
					startX = firstpoint.x * multiple;
					startY = firstpoint.y * multiple;
					lastX = startX;
					lastY = startY;
					path.reset();
					path.moveTo(startX, startY);
				}
				for (int i = 1; i <= points.size() - 1; i++) {
					LinePointF pointF = points.get(i);
					if (strokeWidth == pointF.getStrokeWidth() || pointF.getStrokeWidth() == 0) {// 根据两点距离计算线宽
						getLineWidth(lastX / multiple, lastY / multiple, (pointF.x), (pointF.y), multiple);
						pointF.setStrokeWidth(paint.getStrokeWidth() / multiple);
					} else {
						paint.setStrokeWidth(pointF.getStrokeWidth() * multiple);
					}
					currentX = pointF.x * multiple;
					currentY = pointF.y * multiple;
					// 画曲线的方法
					path.quadTo(lastX, lastY, (currentX + lastX) / 2,
							(currentY + lastY) / 2);
					// With a null canvas the loop still runs getLineWidth, so the points receive
					// their computed widths without drawing.
					if (canvas != null) {
						canvas.drawPath(path, paint);
					}
					path.reset();
					path.moveTo((currentX + lastX) / 2,(currentY + lastY) / 2);
					lastX = currentX;
					lastY = currentY;
				}
			} else {
				// Eraser strokes build one path of straight segments, drawn once after the loop
				// with earsePaint at the scaled base width.
				for (int i = 1; i <= points.size() - 1; i++) {
					PointF pointF = points.get(i);
					currentX = pointF.x * multiple;
					currentY = pointF.y * multiple;
					path.lineTo(currentX, currentY);
				}
			}
		}

		if (iseraser != 0) {
			canvas.drawPath(path, earsePaint);
		}
	}

	/**
	 * Same drawing as draw(Canvas, float), but each point is shifted so drawRect's top-left corner
	 * lands at the canvas origin, then scaled: x 120, left 100, multiple 2 gives 40. The taper is
	 * fed raw model coordinates held in firstX/firstY, which advance to each point after it is
	 * measured.
	 */
	@Override
	public void draw(Canvas canvas, float multiple, RectF drawRect) {
		if (isErased) {
			return;
		}
		path.reset();
		mLineWidth = strokeWidth;
		preWidth = mLineWidth;
		if (iseraser == 0) {
			paint.setColor(color);
		} else {
			earsePaint.setStrokeWidth(strokeWidth * multiple);
		}
		PointF firstPoint = points.get(0);
		float firstX = firstPoint.x;
		float firstY = firstPoint.y;
		float startX = 0, startY = 0;
		startX = (firstX - drawRect.left) * multiple;
		startY = (firstY - drawRect.top) * multiple;

		float lastX = startX;
		float lastY = startY;
		float currentX = 0;
		float currentY = 0;

		if (points.size() < 2) {//只有一个点
			if (iseraser == 0) {
				paint.setStrokeWidth(strokeWidth * multiple);
				paintOneDab(canvas, multiple, startX, startY);
			}
		} else {
			path.moveTo(startX, startY);

			if (iseraser == 0) {
				if (isSelected) {
					for (int i = 1; i <= points.size() - 1; i++) {
						LinePointF pointF = points.get(i);
						if (strokeWidth == pointF.getStrokeWidth() || pointF.getStrokeWidth() == 0) {// 根据两点距离计算线宽
							getLineWidth((firstX), (firstY), (pointF.x), (pointF.y), multiple);
							pointF.setStrokeWidth(paint.getStrokeWidth() / multiple);
						} else {//力度笔
							paint.setStrokeWidth(pointF.getStrokeWidth() * multiple);
						}
						firstX = pointF.x;
						firstY = pointF.y;
						currentX = (firstX - drawRect.left) * multiple;
						currentY = (firstY - drawRect.top) * multiple;
						// 画曲线的方法
						path.quadTo(lastX, lastY, (currentX + lastX) / 2,
								(currentY + lastY) / 2);
						paintSelected.setStrokeWidth(paint.getStrokeWidth() + 4);
						canvas.drawPath(path, paintSelected);
						path.reset();
						if (i != points.size()) {
							path.moveTo((currentX + lastX) / 2,(currentY + lastY) / 2);
						}
						lastX = currentX;
						lastY = currentY;
					}
					PointF firstpoint = points.get(0);
					firstX = firstpoint.x;
					firstY = firstpoint.y;
					startX = (firstX - drawRect.left) * multiple;
					startY = (firstY - drawRect.top) * multiple;
					lastX = startX;
					lastY = startY;
					path.reset();
					path.moveTo(startX, startY);
				}
				for (int i = 1; i <= points.size() - 1; i++) {
					LinePointF pointF = points.get(i);
					if (strokeWidth == pointF.getStrokeWidth() || pointF.getStrokeWidth() == 0) {// 根据两点距离计算线宽
						getLineWidth((firstX), (firstY), (pointF.x), (pointF.y), multiple);
						pointF.setStrokeWidth(paint.getStrokeWidth() / multiple);
					} else {
						paint.setStrokeWidth(pointF.getStrokeWidth() * multiple);
					}
					firstX = pointF.x;
					firstY = pointF.y;
					currentX = (firstX - drawRect.left) * multiple;
					currentY = (firstY - drawRect.top) * multiple;
					// 画曲线的方法
					path.quadTo(lastX, lastY, (currentX + lastX) / 2,
							(currentY + lastY) / 2);
					canvas.drawPath(path, paint);
					path.reset();
					path.moveTo((currentX + lastX) / 2,(currentY + lastY) / 2);
					lastX = currentX;
					lastY = currentY;
				}
			} else {
				for (int i = 1; i <= points.size() - 1; i++) {
					PointF pointF = points.get(i);
					currentX = (pointF.x - drawRect.left) * multiple;
					currentY = (pointF.y - drawRect.top) * multiple;
					path.lineTo(currentX, currentY);
				}
			}
		}

		if (iseraser != 0) {
			canvas.drawPath(path, earsePaint);
		}
	}

	/**
	 * Renders at a fixed scale of 5 relative to drawRect's top-left corner and returns true in
	 * every case, including an erased line. The selection outline is drawn over each ink piece
	 * right after it rather than in a prior pass, and the eraser paint width is set only when
	 * there are two or more points.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF drawRect) {
		if (isErased) {
			return true;
		}
		float multiple = 5;
		mLineWidth = strokeWidth;
		preWidth = mLineWidth;
		if (iseraser == 0) {
			paint.setColor(color);
		}
		PointF firstPoint = points.get(0);
		float firstX = firstPoint.x;
		float firstY = firstPoint.y;
		float startX = 0, startY = 0;
		startX = (firstX - drawRect.left) * multiple;
		startY = (firstY - drawRect.top) * multiple;

		float lastX = startX;
		float lastY = startY;
		float currentX = 0;
		float currentY = 0;
		path.reset();
		path.moveTo(startX, startY);
		
		if (points.size() < 2) {//只有一个点
			if (iseraser == 0) {
				paint.setStrokeWidth(strokeWidth * multiple);
				paintOneDab(canvas, multiple, startX, startY);
			}
		} else {
			if (iseraser == 0) {
				for (int i = 1; i <= points.size() - 1; i++) {
					LogUtil.d("Line", "drawBigger,drawPath");
					LinePointF pointF = points.get(i);
					if (strokeWidth == pointF.getStrokeWidth() || pointF.getStrokeWidth() == 0) {// 根据两点距离计算线宽
						getLineWidth((firstX), (firstY), (pointF.x), (pointF.y), multiple);
						pointF.setStrokeWidth(paint.getStrokeWidth() / multiple);
					} else {//力度笔
						paint.setStrokeWidth(pointF.getStrokeWidth() * multiple);
					}
					firstX = pointF.x;
					firstY = pointF.y;
					
					currentX = (firstX - drawRect.left) * multiple;
					currentY = (firstY - drawRect.top) * multiple;
					// 画曲线的方法
					path.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
					canvas.drawPath(path, paint);
					if (isSelected) {
						paintSelected.setStrokeWidth(paint.getStrokeWidth() + 4);
						canvas.drawPath(path, paintSelected);
					}
					path.reset();
					path.moveTo((currentX + lastX) / 2, (currentY + lastY) / 2);
					lastX = currentX;
					lastY = currentY;
				}
			} else {
				earsePaint.setStrokeWidth(strokeWidth * multiple);
				for (int i = 1; i <= points.size() - 1; i++) {
					PointF pointF = points.get(i);
					currentX = (pointF.x - drawRect.left) * multiple;
					currentY = (pointF.y - drawRect.top) * multiple;
					path.lineTo(currentX, currentY);
				}
			}
		}

		if (iseraser != 0) {
			canvas.drawPath(path, earsePaint);
		}
		return true;
	}

	@Override
	public void obj2Json(JsonGenerator generator) throws Exception {
		if (isErased) {
			return;
		}
		generator.writeStartObject();
		generator.writeNumberField("iseraser", iseraser);
		generator.writeNumberField("width", strokeWidth
				* DisplayUtil.getScaleXLocalToWeb());
		// Components are masked out of the packed ARGB int and alpha is not written. Example:
		// Color.rgb(255, 128, 0) gives red 255, green 128, blue 0.
		int red = (color & 0xFF0000) >> 16;
		int green = (color & 0xFF00) >> 8;
		int blue = (color & 0xFF) >> 0;
		generator.writeNumberField("red", red);
		generator.writeNumberField("green", green);
		generator.writeNumberField("blue", blue);
		generator.writeStringField("type", "line");
		generator.writeArrayFieldStart("points");
		for (LinePointF pointF : points) {
			generator.writeStartObject();
			// cx and cy are written as formatted strings, matching the string parsing in the JSON
			// constructor; width stays numeric.
			generator.writeStringField("cx", decimalFormat
					.format(pointF.x * DisplayUtil.getScaleXLocalToWeb()));
			generator.writeStringField("cy", decimalFormat
					.format(pointF.y * DisplayUtil.getScaleXLocalToWeb()));
			generator.writeNumberField("width", pointF.getStrokeWidth()
					* DisplayUtil.getScaleXLocalToWeb());
			generator.writeEndObject();
		}
		generator.writeEndArray();
		generator.writeEndObject();
	}

	@Override
	public void json2Obj() {
	}

	/**
	 * Builds the same fields as the streaming version into a JSONObject, but has no erased check,
	 * so an erased line is still written.
	 */
	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject json = new JSONObject();
		int red = (color & 0xFF0000) >> 16;
		int green = (color & 0xFF00) >> 8;
		int blue = (color & 0xFF) >> 0;
		json.put("iseraser", iseraser);
		json.put("width", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		json.put("red", red);
		json.put("green", green);
		json.put("blue", blue);
		json.put("type", "line");
		JSONArray array = new JSONArray();
		for (int i = 0; i < points.size(); i++) {
			JSONObject point = new JSONObject();
			LinePointF pointF = points.get(i);
			point.put("cx", decimalFormat.format(pointF.x * DisplayUtil.getScaleXLocalToWeb()));
			point.put("cy", decimalFormat.format(pointF.y * DisplayUtil.getScaleXLocalToWeb()));
			point.put("width", pointF.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());
			array.put(i, point);
		}
		json.put("points", array);
		return json;
	}

	/**
	 * Draws a filled circle whose diameter is the current paint width, centered on the point; save
	 * and restore keep the rotation and scale off later drawing on the canvas.
	 */
	private void paintOneDab(Canvas canvas, float multiple, float drawX,
			float drawY) {
		float radius = paint.getStrokeWidth() / 2;
		int angle = 120;

		canvas.save();
		canvas.rotate(angle, drawX, drawY);
		canvas.scale(1, 1, drawX, drawY);
		canvas.drawCircle(drawX, drawY, radius, paint);// 画圆
		canvas.restore();
	}

	/**
	 * Picks the width for the next segment from its length and the previous width, stepping up for
	 * short segments and down for long ones, bounded by 1 and 2 * mLineWidth, and applies it to
	 * paint scaled by multiple. Coordinates are in model units.
	 */
	public void getLineWidth(float xi, float yi, float xj, float yj,
			float multiple) {
		float strokeWidht = mLineWidth;
		float x = (xj - xi);
        float y = (yj - yi);
        // len maps distance into 0..3: distance / 15, capped at 10, then times 3/10, so any
        // segment of 150 units or more gives 3.
        float len = ((float) Math.sqrt(x * x + y * y)) / 15;
        if (len > 10) {
            len = 10;
        }
        len = (len / 10) * 3;
        System.out.println("distance----------------- " + len + " -----------------");
        // The step is a tenth of the base width, at most 0.5; below width 3 it is a tenth without
        // the cap. Example: base 4 gives 0.4, base 8 gives 0.5.
        float addvalue = 0.1 * strokeWidht > 0.5 ? 0.5F : (0.1F * strokeWidht);
        System.out.println("addValue1----------------- " + addvalue  + " -----------------");
        if(strokeWidht<3){
            addvalue = strokeWidht * 0.1F;
        }
        System.out.println("addValue2----------------- " + addvalue  + " -----------------");
        System.out.println("mLineWidth----------------- " + strokeWidht  + " -----------------");
        System.out.println("preWidth----------------- " + preWidth + " -----------------");
        // Target is (1.4 - len) * base. With base 4 and preWidth 4, a 15-unit segment gives len
        // 0.3 and target 4.4 > 4, so width grows to 4.4; a 150-unit segment gives len 3 and target
        // -6.4, so width shrinks to 3.6.
        if ((1.4 - len) * strokeWidht > preWidth) {
            strokeWidht = preWidth + addvalue;
            if (strokeWidht > 2 * mLineWidth) {
                strokeWidht = 2 * mLineWidth;
            }
        } else {
            strokeWidht = preWidth - addvalue;
            if (strokeWidht < 1) {
                strokeWidht = 1;
            }
        }
        // Stored so the next segment steps from this width.
        preWidth = strokeWidht;
        paint.setStrokeWidth(strokeWidht * multiple);
	}

	/**
	 * Translates every point and the bounds by the same offset in model units; widths are
	 * unchanged.
	 */
	@Override
	public void moveTo(float relativeX, float relativeY) {
		for (LinePointF pointF : points) {
			pointF.x = pointF.x + relativeX;
			pointF.y = pointF.y + relativeY;
		}
		shapeSize.left += relativeX;
		shapeSize.right += relativeX;
		shapeSize.top += relativeY;
		shapeSize.bottom += relativeY;
	}

	/**
	 * Each point goes through the inherited per-point scaleTo and the bounds' top-left corner is
	 * mapped the same way. Right and bottom are set from the old width and height times scale
	 * before left and top change, since width() and height() read the current edges.
	 */
	@Override
	public void scaleTo(float scale, RectF selectedRect) {
		for (LinePointF pointF : points) {
			scaleTo(pointF, scale, selectedRect);
		}
		LinePointF pointF = new LinePointF(shapeSize.left, shapeSize.top, scale);
		pointF = scaleTo(pointF, scale, selectedRect);
		shapeSize.right = shapeSize.width() * scale + pointF.x;
		shapeSize.bottom = shapeSize.height() * scale + pointF.y;
		shapeSize.left = pointF.x;
		shapeSize.top = pointF.y;
	}

	@Override
	public void scaleEnd() {
	}

	/**
	 * True when any stroke point lies in the rectangle; a segment crossing it with no point inside
	 * does not count. RectF.contains includes the left and top edges but not right and bottom.
	 */
	@Override
	public boolean isContainPoints(float left, float top, float right, float bottom) {
		LogUtil.d("Line", "isContainPoints");
		boolean isDeleted = false;
		RectF rectF = new RectF(left, top, right, bottom);
		for (PointF pointF : points) {
			if (rectF.contains(pointF.x, pointF.y)) {
				isDeleted = true;
				break;
			}
		}
		return isDeleted;
	}

	/**
	 * Always reports no hit.
	 */
	@Override
	public boolean isContainPointsInCircle(float x, float y, float radius) {
		return false;
	}

	/**
	 * Reports whether an eraser polyline comes near the stroke; an eraser of fewer than two points
	 * never hits. Each stroke segment meets each eraser segment in turn: the segment itself, four
	 * copies shifted diagonally by d = start point width / 2 + radius, then boxes of half-side d
	 * around both stroke ends. Example: stroke (0,0)-(100,0), width 4, radius 6, d 8; eraser
	 * (50,5)-(50,20) misses the segment and the (-8,-8) copy but crosses the (-8,+8) copy.
	 */
	public boolean isContainLines(List<LinePointF> pointsEra,float radius) throws Exception {
		int len=pointsEra.size();
		if (len>1) {
			LinePointF firstPoint=points.get(0);
			// A one-point stroke has no segments, so it is tested as a dot.
			if (points.size()==1) {
				return isContainLinesPoint(firstPoint, pointsEra, radius);
			} else {
				for (int i = 1; i < points.size(); i++) {
					LinePointF pointF = points.get(i);
					LineDraw lineDraw=new LineDraw(firstPoint, pointF);
					LineDraw lineDrawG=new LineDraw(new LinePointF(firstPoint.x,firstPoint.y,0),new LinePointF(pointF.x,pointF.y,0));
					LinePointF P=pointsEra.get(0);
					for (int j = 1; j < pointsEra.size(); j++) {
						LinePointF inputPoint=pointsEra.get(j);
						LineDraw lineEra=new LineDraw(P, inputPoint);
						
						// The copy is moved back onto the stroke segment, which an earlier eraser
						// segment's tests left shifted. getIntersect returns -1 when the segments
						// do not meet.
						lineDrawG.getP1().set(lineDraw.getP1().x, lineDraw.getP1().y);
						lineDrawG.getP2().set(lineDraw.getP2().x, lineDraw.getP2().y);
						boolean isIntersect=lineEra.getIntersect(lineDrawG)!=-1;
						if (isIntersect) {
							return true;
						} else{
							// The four copies are tried in order (-d,-d), (-d,+d), (+d,-d),
							// (+d,+d), with d taken from the segment's start point width.
							lineDrawG.getP1().x=lineDraw.getP1().x-(firstPoint.getStrokeWidth()/2+radius);
							lineDrawG.getP2().x=lineDraw.getP2().x-(firstPoint.getStrokeWidth()/2+radius);
							lineDrawG.getP1().y=lineDraw.getP1().y-(firstPoint.getStrokeWidth()/2+radius);
							lineDrawG.getP2().y=lineDraw.getP2().y-(firstPoint.getStrokeWidth()/2+radius);
							
							isIntersect=lineEra.getIntersect(lineDrawG)!=-1;
							
							if (isIntersect) {
								return true;
							} else {
								lineDrawG.getP1().x=lineDraw.getP1().x-(firstPoint.getStrokeWidth()/2+radius);
								lineDrawG.getP2().x=lineDraw.getP2().x-(firstPoint.getStrokeWidth()/2+radius);
								lineDrawG.getP1().y=lineDraw.getP1().y+(firstPoint.getStrokeWidth()/2+radius);
								lineDrawG.getP2().y=lineDraw.getP2().y+(firstPoint.getStrokeWidth()/2+radius);
								
								isIntersect=lineEra.getIntersect(lineDrawG)!=-1;
								if (isIntersect) {
									return true;
								} else {
									
									lineDrawG.getP1().x=lineDraw.getP1().x+(firstPoint.getStrokeWidth()/2+radius);
									lineDrawG.getP2().x=lineDraw.getP2().x+(firstPoint.getStrokeWidth()/2+radius);
									lineDrawG.getP1().y=lineDraw.getP1().y-(firstPoint.getStrokeWidth()/2+radius);
									lineDrawG.getP2().y=lineDraw.getP2().y-(firstPoint.getStrokeWidth()/2+radius);
									
									isIntersect=lineEra.getIntersect(lineDrawG)!=-1;
									
									if (isIntersect) {
										return true;
									} else { 
										lineDrawG.getP1().x=lineDraw.getP1().x+(firstPoint.getStrokeWidth()/2+radius);
										lineDrawG.getP2().x=lineDraw.getP2().x+(firstPoint.getStrokeWidth()/2+radius);
										lineDrawG.getP1().y=lineDraw.getP1().y+(firstPoint.getStrokeWidth()/2+radius);
										lineDrawG.getP2().y=lineDraw.getP2().y+(firstPoint.getStrokeWidth()/2+radius);
										
										isIntersect=lineEra.getIntersect(lineDrawG)!=-1;
										
										if (isIntersect) {
											return true;
										} else {
											// Reached only when no copy was crossed; catches
											// eraser endpoints lying within d of either stroke
											// end.
											RectF rectF=new RectF(firstPoint.x-(firstPoint.getStrokeWidth()/2+radius), firstPoint.y-(firstPoint.getStrokeWidth()/2+radius),
													firstPoint.x+(firstPoint.getStrokeWidth()/2+radius), firstPoint.y+(firstPoint.getStrokeWidth()/2+radius));
											
											if (rectF.contains(P.x, P.y) || rectF.contains(inputPoint.x, inputPoint.y)) {
												return true;
											} else {
												rectF=new RectF(pointF.x-(firstPoint.getStrokeWidth()/2+radius), pointF.y-(firstPoint.getStrokeWidth()/2+radius),
														pointF.x+(firstPoint.getStrokeWidth()/2+radius), pointF.y+(firstPoint.getStrokeWidth()/2+radius));
												
												if (rectF.contains(P.x, P.y) || rectF.contains(inputPoint.x, inputPoint.y)) {
													return true;
												} else {
													// The eraser segment advances only after a miss, so
													// P is the start of the next eraser segment.
													P=pointsEra.get(j);
												}
											}
										}
									}
								}
							}
						}
					}
					// The stroke segment advances; its start point also supplies the width for the
					// next offset d.
					firstPoint=points.get(i);
				}
			}
		}
		return false;
	}
	
	/**
	 * Tests a dot against each eraser segment: first the segment's bounding box grown by radius
	 * plus the dot's width, then the distance from the dot to the infinite line through the
	 * segment must be at most width + radius. Example: eraser (0,0)-(10,10), dot (5,0) width 2,
	 * radius 2: k 1, b 0, distance about 3.54 <= 4, a hit.
	 */
	private boolean isContainLinesPoint(LinePointF firstPoint,List<LinePointF> pointsEra,float radius){
		int len=pointsEra.size();
		boolean  is=false;
		if (len>1) {
			PointF p1 = pointsEra.get(0);
			for (int i = 1; i < pointsEra.size(); i++) {
				PointF p2 = pointsEra.get(i);
				LinePointF p0=firstPoint;
				RectF rectF =new RectF(Math.min(p1.x, p2.x)-radius-p0.getStrokeWidth(), Math.min(p1.y, p2.y)-radius-p0.getStrokeWidth(),
						Math.max(p1.x, p2.x)+radius+p0.getStrokeWidth(), Math.max(p1.y, p2.y)+radius+p0.getStrokeWidth());
				if (rectF.contains(p0.x, p0.y)) {
					float k = getK(p1, p2), b = getB(p1,p2);
					// an upright eraser segment has no slope: the distance is across x
					float d = p1.x == p2.x ? Math.abs(p0.x - p1.x) : getDistancePoint2Line(k, b,p0);
					if (d<=p0.getStrokeWidth()+radius) {
						return true;
					}
				}	
				p1 = pointsEra.get(i);
			}
		}
		return is;
	}

	/**
	 * Distance from p to the line y = kx + b: |kx - y + b| / sqrt(k² + 1).
	 */
	private float getDistancePoint2Line(float k,float b,PointF p){//点到直线的距离
		return (float) (Math.abs(p.x * k - p.y + b)/ Math.sqrt(k * k + 1));
	}
	
	/**
	 * Slope of the line through both points; the caller uses it only when their x values differ.
	 */
	private float getK(PointF p1,PointF p2){
		float k=0;
		k=(p1.y-p2.y)/(p1.x-p2.x);
		return k;
	}
	
	/**
	 * Intercept b = y1 - k·x1, rewritten as (x1·y2 - x2·y1) / (x1 - x2). Example: (0,2) and (2,4)
	 * give (0·4 - 2·2) / (0 - 2) = 2.
	 */
	private float getB(PointF p1,PointF p2){
		float b=0;
		b=(p1.x*p2.y-p2.x*p1.y)/(p1.x-p2.x);
		return b;
	}
	
	
}
