/*
 * Extends PointF with a stroke width and orders points by x and then y, which LineDraw uses to
 * order and compare segments; its vector and cross-product helpers support those tests.
 */
package cn.com.quarelor.word.model;

import android.graphics.Point;
import android.graphics.PointF;

public class LinePointF extends PointF implements Comparable<LinePointF> {

	private float strokeWidth;

	public LinePointF() {
		super();
	}

	public LinePointF(float x, float y, float strokeWidth) {
		super(x, y);
		this.strokeWidth = strokeWidth;
	}

	public LinePointF(Point p, float strokeWidth) {
		super(p);
		this.strokeWidth = strokeWidth;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Returns p1 minus p2, with width 0.
	 */
	public static LinePointF getVector(LinePointF p1, LinePointF p2) {
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return new LinePointF(x, y, 0);
	}

	public static float mathCrossProduct(LinePointF v1, LinePointF v2) {
		return v1.x * v2.y - v1.y * v2.x;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows compareTo, so stroke width is ignored.
		return this == obj || (obj != null && getClass() == obj.getClass() && compareTo((LinePointF) obj) == 0);
	}

	@Override
	public int compareTo(LinePointF o) {
		if (o == null) {
			throw new NullPointerException();
		}
		// e.g. (1,5) against (1,3) gives 1; (0,9) against (1,0) gives -1.
		return x > o.x || (x == o.x && y > o.y) ? 1 : x == o.x && y == o.y ? 0 : -1;
	}
}
