/*
 * A rectangle shape whose every override is empty or returns a fixed value: it draws nothing,
 * writes and reads no JSON, ignores moves and scaling, and never reports a hit.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class Rectangle extends Shape {	

	public Rectangle(int color, float strokeWidth) {
		super(color,strokeWidth);
	}
	
	/**
	 * The corner arguments are not stored; only colour and width reach Shape.
	 */
	public Rectangle(float x0, float y0, float x1, float y1, int color, float strokeWidth){
		super(color,strokeWidth);
		
	}

	@Override
	public void draw(Canvas canvas, float scale) {
	}

	@Override
	public void json2Obj() {
	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
	}

	@Override
	public JSONObject obj2Json() throws Exception{
		// Callers get null rather than an empty object and must check for it.
		return null;
	}

	@Override
	public void moveTo(float x, float y) {
	}

	@Override
	public void scaleTo(float scale, RectF rectF) {
	}

	@Override
	public void scaleEnd() {
	}

	@Override
	public boolean isContainPoints(float left, float top, float right,
			float bottom) {
		return false;
	}

	@Override
	public boolean isContainPointsInCircle(float x, float y, float radius) {
		return false;
	}

}
