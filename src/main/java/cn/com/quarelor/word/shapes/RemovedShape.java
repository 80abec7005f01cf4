/*
 * An undo record for an erase: it groups shapes and flips each one's inherited erased flag instead
 * of taking them out of any list, so undo brings back the same objects. As a Shape it draws
 * nothing, serializes to nothing and never reports a hit.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class RemovedShape extends Shape {
	private List<Shape> removedShapes = new ArrayList<Shape>();

	public RemovedShape(){
		
	}
	
	/**
	 * Each listed shape is marked erased at once, in list order.
	 */
	public RemovedShape(List<Shape> removeShapes) {
		for(Shape shape : removeShapes){
			addShape(shape);
		}
	}

	/**
	 * Marks the shape erased as soon as it joins the group; the same shape can be added twice and
	 * is then just set twice.
	 */
	public void addShape(Shape removedShape){
		this.removedShapes.add(removedShape);
		removedShape.setErased(true);
	}
	
	/**
	 * Clears the erased flag on every grouped shape; redoShapes sets it again, so the two calls
	 * can alternate any number of times.
	 */
	public void undoShapes(){
		for(Shape shape : this.removedShapes){
			shape.setErased(false);
		}
	}
	
	public void redoShapes(){
		for(Shape shape : this.removedShapes){
			shape.setErased(true);
		}
	}
	
	@Override
	public void draw(Canvas canvas, float scale) {
		
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception{

	}

	@Override
	public JSONObject obj2Json() throws Exception{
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
	public boolean isContainPoints(float left, float top, float right, float bottom) {
		return false;
	}

	@Override
	public boolean isContainPointsInCircle(float currentX, float currentY, float radius) {
		return false;
	}

}
