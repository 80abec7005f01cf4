/*
 * Models a line segment whose endpoints are kept in LinePointF order, for intersection tests.
 * getIntersect sorts two segments and classifies how they meet with integer codes.
 * getIntersectPoint uses that code to return a shared endpoint or a crossing solved from line
 * equations.
 */
package cn.com.quarelor.word.model;

public class LineDraw implements Comparable<LineDraw> {
	private LinePointF p1;
	private LinePointF p2;
	
	
	public LinePointF getP1() {
		return p1;
	}

	public LinePointF getP2() {
		return p2;
	}

	/**
	 * A null point throws NullPointerException and equal points throw Exception; otherwise the
	 * smaller point becomes p1.
	 */
	public LineDraw(LinePointF p1, LinePointF p2) throws Exception {
		if(p1 == null || p2 == null) {
			throw new NullPointerException("");
		}
		int c = p1.compareTo(p2);
		if(c == 0) {
			throw new Exception("");
		} else if(c > 0) {
			this.p1 = p2;
			this.p2 = p1;
		} else {
			this.p1 = p1;
			this.p2 = p2;
		}
	}
	
	/**
	 * True for codes 3 and 4.
	 */
	public boolean checkOnly(LineDraw other) {
		int k = getIntersect(other);
		return (k == 3 || k == 4);
	}
	
	/**
	 * Codes are 1 for identical endpoints, 2 for collinear overlap, 3 (the default) for a shared
	 * endpoint, 4 when one touches or crosses the other, and -1 when the side tests fail.
	 */
	public int getIntersect(LineDraw other) {//	相交判断基本算法依据叉乘
		if(other == null) {
			throw new NullPointerException("");
		}
		int result = 3;
		// With l1 first, l2.p1 is never before l1.p1, so l2.p2 cannot equal l1.p1; the second
		// branch checks only l1.p2.
		int c = compareTo(other);
		if(c == 0) {//	乱入
			result = 1;
		} else {
			LineDraw l1;
			LineDraw l2;
			if(c < 0) {
				l1 = this;
				l2 = other;
			} else {
				l1 = other;
				l2 = this;
			}
			if(l1.isOn(l2.p1)) {//	end-point
				if(l1.isOnStraightLine(l2.p2)) {//	isOn()
					if(!l1.p2.equals(l2.p1)) {
						result = 2;
					}
				} else {
					if(!l1.p1.equals(l2.p1) && !l1.p2.equals(l2.p1)) {
						result = 4;
					}	
				}
			} else if(l1.isOn(l2.p2)) {//	end-point
				if(l1.isOnStraightLine(l2.p1)) {//	isOn()
					result = 2;
				} else {
					if(!l1.p2.equals(l2.p2)) {
						result = 4;
					}		
				}
			} else {//	central
				LinePointF v1 = LinePointF.getVector(l1.p1, l1.p2);
				LinePointF v2 = LinePointF.getVector(l1.p1, l2.p1);
				LinePointF v3 = LinePointF.getVector(l1.p1, l2.p2);
				// The product is at most zero when l2's ends are not strictly on one side of l1's
				// line; k2 repeats this the other way round.
				float k1 = LinePointF.mathCrossProduct(v2, v1);
				k1 *= LinePointF.mathCrossProduct(v3, v1);
				v1 = LinePointF.getVector(l2.p1, l2.p2);
				v2 = LinePointF.getVector(l2.p1, l1.p1);
				v3 = LinePointF.getVector(l2.p1, l1.p2);
				float k2 = LinePointF.mathCrossProduct(v2, v1);
				k2 *= LinePointF.mathCrossProduct(v3, v1);
				if(k1 <= 0 &&  k2 <= 0) {
					result = 4;
				} else {
					result = -1;
				}
				
			}
			
		}
		return result;
	}
	
	/**
	 * Example: (0,0)-(2,2) and (0,2)-(2,0) give parameters (-2,2,0) and (2,2,-4), so m = -8 and x
	 * = y = 1. Parallel lines and other codes give null.
	 */
	public static LinePointF getIntersectPoint(LineDraw l1, LineDraw l2) {
		float[] par1, par2;
		LinePointF result;
		int i = l1.getIntersect(l2);
		if(i == 3) {//	end-point
			if(l1.p1.equals(l2.p1) || l1.p1.equals(l2.p2)) {
				result = l1.p1;
			} else if(l1.p2.equals(l2.p1) || l1.p2.equals(l2.p2)) {
				result = l1.p2;
			} else {
				result = null;
			}
		} else if(i == 4){//	central
			par1 = l1.getParam();
			par2 = l2.getParam();
			float a1 = par1[0];
			float b1 = par1[1];
			float c1 = par1[2];
			float a2 = par2[0];
			float b2 = par2[1];
			float c2 = par2[2];
			float x, y;
			float m = a1 * b2 - a2 * b1;
			if(m == 0) {
				result = null;
			} else {
				x = (c2 * b1 - c1 * b2) / m;
				y = (c1 * a2 - c2 * a1) / m;
				result = new LinePointF(x, y, 0);		
			}
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Signs are normalized so b >= 0, and a >= 0 when b is 0, e.g. (0,0)-(2,2) becomes (-2,2,0).
	 */
	public float[] getParam() {//	ax+by+c=0
		float a,b,c;
		float x1 = p1.x;
		float x2 = p2.x;
		float y1 = p1.y;
		float y2 = p2.y;
		a = (y2 - y1);
		b = (x1 - x2);
		c = (x2 - x1) * y1 - (y2 - y1) * x1;
		if(b < 0) {
			a *= -1;
			b *= -1;
			c *= -1;
		} else if(b == 0) {
			if(a < 0) {
				a *= -1;
				c *= -1;
			}
		}
		return new float[] {a, b, c};
	}
	
	@Override
	public int compareTo(LineDraw o) {
		if(o == null) {
			throw new NullPointerException();
		}
		int c = p1.compareTo(o.p1);
		if(c < 0) {
			return -1;
		} else {
			if(c == 0) {
				return p2.compareTo(o.p2);
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Uses exact float comparison; a vertical segment has infinite gradient and is tested on x
	 * only.
	 */
	public boolean isOnStraightLine(LinePointF p) {
		boolean result = true;
		float k = getGradient();
		if(k == Float.POSITIVE_INFINITY || k == Float.NEGATIVE_INFINITY){
			if(p1.x != p.x) {
				result = false;
			}
		} else if(k == 0) {
			if(p1.y != p.y) {
				result = false;
			}
		}else {
			if(p.y - p1.y != (p.x - p1.x) * k) {
				result = false;
			}
		}
		return result;
	}
	
	public boolean isOn(LinePointF p) {//	只针对直线上的点
		// p1 <= p <= p2 in point order confines a collinear point to the segment.
		return isOnStraightLine(p) && p1.compareTo(p) <= 0 && p2.compareTo(p) >= 0;
	}
	
	public float getGradient() {
		return (p2.y - p1.y) / (p2.x - p1.x);
	}
	
	public static float mathCrossProduct(LineDraw l1, LineDraw l2) {
		return LinePointF.mathCrossProduct(l1.getVector(), l2.getVector());
	}
	
	public LinePointF getVector() {
		return LinePointF.getVector(p1, p2);
	}

	
}
