/*
 * Holds the shared math for drawn pen strokes. Each point gets a velocity from its distance to the
 * previous point, smoothed over recent points, and a width from PenSizeModel. New points are then
 * filled in along a quadratic Bézier curve through the last three points. All state is static, so
 * the tuning fields and the lazily built paint are shared by every caller.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Color;
import android.graphics.Paint;

import cn.com.quarelor.word.shapes.InkPoint;
import cn.com.quarelor.word.shapes.InkStroke;
import cn.com.quarelor.word.shapes.PenSizeModel;

import java.util.ArrayList;
import java.util.List;

public class StrokeTool {
	private static Paint strokePaint;
	/**
	 * Lower bound applied to the velocity-based width in getPenWidth.
	 */
	public static float minPenWidth = 3;
	public static int alpha = 255;
	/**
	 * Number of points, counting back from the current one, that enter the velocity average.
	 */
	public static int velocitySmoothNum = 2;
	public static int dtime = 15;
	public static float dianTh = 150;
	/**
	 * Example: penwidth 10 at scale 1.5 gives 15. A velocity change from 11 to 20 subtracts
	 * sqrt(9) = 3, giving 12, and zero velocity gives 15 / 3 = 5.
	 */
	public static int getPenWidth(float velocity, float lastVelocity,
                                  int penwidth, float scalePageViewRate) {
		int width;
		int mPenwidth = (int) (penwidth * scalePageViewRate);

		if (velocity == 0)
			width = mPenwidth / 3;
		else {

			width = (int) (mPenwidth - Math.sqrt(Math.abs(velocity
					- lastVelocity)));

			if (width < minPenWidth)
				width = (int) minPenWidth;
		}
		return width;
	}
	public static Paint getPaint() {
		// Created once and returned to every caller, so a setting changed on it by one caller is
		// seen by all.
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setColor(Color.BLACK);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setDither(true);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
		}
		return strokePaint;
	}

	public static void calPointParam(InkStroke stroke, int idx,
									 int maxPenSize, int penModel, float rate, int biggerFlag) {
		if (stroke == null || idx >= stroke.getPointList().size() || idx < 0) {
			return;
		}

		maxPenSize = maxPenSize * 5;
		InkPoint curPoint = stroke.getPointList().get(idx);
		int nPoints = stroke.getPointList().size();

		// The first point has no predecessor, so its width comes straight from PenSizeModel at
		// index 0 and no velocity is set.
		if (idx == 0 || nPoints <= 1) {
			curPoint.width = PenSizeModel.getPenSize(stroke, 0, maxPenSize,
					penModel, rate);
			return;
		}

		InkPoint lastPoint = stroke.getPointList().get(idx - 1);
		float distance = lastPoint.distance(curPoint);
		if (biggerFlag == 2) {
			// A distance of 3 gives 3 / 15 * 100 = 20, or 10 at rate 0.5 unless biggerFlag is 2.
			curPoint.velocity = (distance / dtime) * 100;
		} else {
			curPoint.velocity = (distance / dtime) * 100 * rate;
		}

		if(idx == 1)
		{
			// Point 0 returns before getting a velocity, so it takes point 1's value for the
			// average.
			lastPoint.velocity = curPoint.velocity;
		}
		float sum_velocity = 0;
		int nAve = 0;
		for (int i = 0; i < velocitySmoothNum; i++) {
			if (idx - i < 0)
				break;

			sum_velocity += stroke.getPointList().get(idx - i).velocity;
			nAve++;
		}

		// The loop already counted the current point at i = 0, so it is weighted twice: current 30
		// and previous 12 average to (30 + 12 + 30) / 3 = 24.
		sum_velocity += curPoint.velocity;
		nAve++;
		curPoint.velocity = sum_velocity / nAve;
		curPoint.width = PenSizeModel.getPenSize(stroke, idx,
				maxPenSize, penModel, rate);

	}

	public static List<InkPoint> getRealtimePoints(InkStroke curPenStroke,
                                                   InkStroke oriPenStroke, int biggerFlag) {

		List<InkPoint> res_list = new ArrayList<InkPoint>();
		if (curPenStroke.getPointList().size() >= 3) {

			int mIdx = curPenStroke.getPointList().size() - 1;
			InkPoint lastLastPoint;
			InkPoint lastPoint;
			InkPoint curPoint;
			InkPoint endPoint = curPenStroke.getPointList().get(0);
			// When oriPenStroke has points, its last point starts the curve instead of the
			// third-last point of curPenStroke.
			if (oriPenStroke.getPointList().size() <= 0) {
				lastLastPoint = curPenStroke.getPointList().get(mIdx - 2);
			} else {
				lastLastPoint = oriPenStroke.getPointList().get(
						oriPenStroke.getPointList().size() - 1);
			}

			lastPoint = curPenStroke.getPointList().get(mIdx - 1);
			curPoint = curPenStroke.getPointList().get(mIdx);
			if (biggerFlag == 2) {
				res_list = bezierPoints(lastLastPoint, lastPoint, curPoint,
						1.0f, 0.8f);// 第四个参数：绘制的点数乘以此参数值的结果，是实际绘制的点数。值越大间距越小，点越密集; 第五个参数:每次前进的步长
			} else {
				res_list = bezierPoints(lastLastPoint, lastPoint, curPoint,
						0.5f, 0.8f);
			}

		} else if (biggerFlag == 2) {
			// With fewer than three points, only biggerFlag 2 yields points; otherwise the list
			// stays empty.
			if (curPenStroke.getPointList().size() == 1) {
				res_list.add(curPenStroke.getPointList().get(0));
			} else if (curPenStroke.getPointList().size() >= 2) {
				res_list = bezierPoints(curPenStroke.getPointList().get(0),
						curPenStroke.getPointList().get(0), curPenStroke
								.getPointList().get(1), 1.0f, 0.8f);
				res_list.add(curPenStroke.getPointList().get(1));
			}
		}
		return res_list;
	}

	/**
	 * 计算贝塞尔曲线的上面的点，与重复的忽略
	 */
	public static ArrayList<InkPoint> bezierPoints(InkPoint beginPt,
			InkPoint controlPt, InkPoint endPt, float inrate,
			float besizerInterval) {

		ArrayList<InkPoint> pointArray = new ArrayList<InkPoint>();
		float xdis = endPt.x - beginPt.x;
		float ydis = endPt.y - beginPt.y;
		// From (0,0) to (10,4), pt is 10 and interval 0.1. With inrate 0.5, pt becomes (int)(5.45)
		// = 5, so t reaches at most 0.4. A distance under one pixel gives pt 0 and an empty list.
		int pt = (int) Math.max(Math.abs(xdis), Math.abs(ydis));
		float interval = 1.0f / (pt);
		float k = 0;
		pt = (int)(pt*inrate+0.45);

		InkPoint lastPoint = new InkPoint();
		int i = 0;
		while (i < pt) {
			InkPoint p = new InkPoint();

			p.x = calBezierMeta(beginPt.x, controlPt.x, endPt.x, i * interval);
			p.y = calBezierMeta(beginPt.y, controlPt.y, endPt.y, i * interval);

			if (((int) p.x == (int) lastPoint.x) && ((int) p.y == (int) lastPoint.y)) {
				k += besizerInterval;
				i = (int) k;
				continue;
			}

			p.width = calBezierMeta(beginPt.width, controlPt.width,
					endPt.width, i * interval);
			p.velocity = calBezierMeta(beginPt.velocity, controlPt.velocity,
					endPt.velocity, i * interval);
			pointArray.add(p);
			// With step 0.8, i runs 0, 0, 1, 2, 3, 4, 4, 5, and the repeated points are dropped by
			// the check above.
			k += besizerInterval;
			i = (int) k;
			lastPoint = p;
		}
		return pointArray;
	}
	// 计算贝塞尔曲线上面的点公式
	public static float calBezierMeta(float a, float b, float c, float t) {
		// At t = 0.5 this gives 0.25a + 0.5b + 0.25c.
		return (a * (1.0f - t) * (1.0f - t) + b * 2.0f * t * (1.0f - t) + c * t
				* t);
	}
}
