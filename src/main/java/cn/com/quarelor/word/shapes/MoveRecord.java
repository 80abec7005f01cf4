/*
 * Holds a sound-record marker at an integer canvas position with a name. Only moveTo and streaming
 * serialization do real work. Drawing and scaling do nothing, and both hit tests return false, so
 * point and area selection never pick it.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class MoveRecord extends Shape {
	
	/**
	 * Stored as int, so scaled or moved positions are truncated.
	 */
	private int x;
	private int y;
	private String name;
	private String time;
	
    public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public MoveRecord(){
		super();
	}
	 
	/**
	 * Each value is multiplied by scaleSmall and then truncated: x 101 with scaleSmall 0.5 gives
	 * 50. Any exception is swallowed and leaves the remaining fields at their defaults. time is
	 * not read here.
	 */
	public MoveRecord(JSONObject javaObj, float scaleSmall) {
		try {
			x = (int) (javaObj.getInt("x") * scaleSmall);
			y = (int) (javaObj.getInt("y") * scaleSmall);
			name = javaObj.getString("name"); 
		} catch (Exception e) { 
			
		} 
	}

    public JSONObject obj2Json() throws Exception {
		return null;
	}
	
	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		if (isErased)
			return; 
		jsonGenerator.writeStartObject(); 

		// Coordinates are written as numbers, not strings as images write them. time is the
		// current date at write time, not the time field.
		jsonGenerator.writeNumberField("x", x * DisplayUtil.getScaleXLocalToWeb());
		jsonGenerator.writeNumberField("y", y * DisplayUtil.getScaleXLocalToWeb());
		jsonGenerator.writeStringField("type", "sound");
		jsonGenerator.writeStringField("name", name);
		jsonGenerator.writeNumberField("isWrite", 1);
		jsonGenerator.writeStringField("time", DisplayUtil.getCurrentDate());
		jsonGenerator.writeEndObject();
	}

	@Override
	public void json2Obj() {
		 
	}
	
	@Override
	public void draw(Canvas canvas, float drawScale) {
	}
	
	@Override
	public void moveTo(float x, float y) {
		// The cast drops fractions on every move, while shapeSize keeps them. x 10 with a delta of
		// 0.7 stays 10, but shapeSize shifts by 0.7.
		this.x = (int) (this.x + x);
		this.y = (int) (this.y + y);
		shapeSize.left += x;
		shapeSize.right += x; 
		shapeSize.top += y;
		shapeSize.bottom += y;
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
	public boolean isContainPointsInCircle(float x, float y, float startwidth) {
		return false;
	}
	  
}
