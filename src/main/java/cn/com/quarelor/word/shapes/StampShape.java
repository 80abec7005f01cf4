/*
 * Draws a stamp described by a JSON record: a base64 picture tinted by a colour code, sized from
 * its stored dimensions and dpi, with the word "stamp" centred over it in green. The JSON
 * constructor reads every field and builds the bitmap once. Each draw method saves the canvas
 * before calling drawBase64, which draws the picture and then restores the canvas, and afterwards
 * places the label by explicit arithmetic. obj2Json(JsonGenerator) writes back the same keys the
 * constructor reads. Move, scale and lasso tests do nothing for a stamp, and only contains gives a
 * hit test.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

public class StampShape extends Shape {
	private  Bitmap bitmap;
	private  float x;
	private  float y;
	private  double width;
	private double height;
	private  int color;
	private  String assignId;
	private  String creator;
	private  String data;
	private  int heightFac;
	private  int widthFac;
	private int realColor;
	private  String name;
	private  String owner;
	private  String sn;
	private  String time;
	private  String stampId;
	private  int dpi;
	private static final String TOP_TEXT = "stamp";


	public StampShape() {
	
	}

	public StampShape(int color, float strokeWidth) {
		super(color, strokeWidth);
	}

	/**
	 * x, y, width and height are multiplied by relative, while the stored size factors and dpi are
	 * kept unscaled for writing back. A missing required key throws JSONException, which is
	 * printed. The fields not yet read then keep their defaults, including a null bitmap, so the
	 * draw methods draw nothing for that stamp.
	 */
	public StampShape(JSONObject json, final float relative) {
		try {
			assignId  = json.getString("assign_id");
			color = json.getInt("stamp_color");
			creator = json.getString("stamp_creator");
			data = json.getString("stamp_data");
			stampId = json.getString("stamp_id");
			name = json.getString("stamp_name");
			owner = json.getString("stamp_owner");
			sn =  json.getString("stamp_sn");
			time = json.getString("stamp_time");
			x = (float) (json.getDouble("stamp_x")*relative);
			y = (float) (json.getDouble("stamp_y")*relative);
			// Records without stamp_dpi use 200.
			dpi = json.has("stamp_dpi") ? json.getInt("stamp_dpi") : 200;
			heightFac = json.getInt("stamp_height");
			widthFac=json.getInt("stamp_width");
			height=DisplayUtil.stampCm2Px(heightFac, dpi)*relative;
			width=DisplayUtil.stampCm2Px(widthFac,dpi)*relative;
			// Colour code 0 gives black, 1 gives red and any other value gives blue, each at alpha
			// 80 of 255.
			if(color==0){
				realColor=Color.argb(80, 0, 0, 0);
			}else if(1==(color)){//1为红
				realColor=Color.argb(80, 255, 0, 0);
			}else{
				realColor=Color.argb(80, 0, 0, 255);
			}
		    bitmap = DisplayUtil.base64ToBitmap(data,realColor);
		    // The decoded picture is fitted to the stamp size, which is truncated to whole pixels.
		    bitmap=ThumbnailUtils.extractThumbnail(bitmap, (int)width, (int)height);
			// Label text size before it is multiplied by the drawing scale.
			strokeWidth=18.0F;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must follow canvas.save(), because it ends with restore(). A recycled bitmap is first
	 * rebuilt from data at the same size.
	 */
	private void drawBase64(Canvas canvas){
		if(bitmap.isRecycled()){
			bitmap=null;
			bitmap=DisplayUtil.base64ToBitmap(data,realColor);
			bitmap=ThumbnailUtils.extractThumbnail(bitmap, (int)width, (int)height);
		}
		canvas.drawBitmap(bitmap, x, y, null);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas, float relive) {
		if (bitmap!=null) {
			canvas.save();
			canvas.scale(relive, relive);
			drawBase64(canvas);
			Paint p = ToolBox.getInstance().getTextPaint();
			TextPaint paint = new TextPaint(p);
			paint.setTextSize(strokeWidth*relive);
			paint.setColor(Color.GREEN);
			StaticLayout layout = new StaticLayout(TOP_TEXT, paint, (int)(width*relive),
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			canvas.save();
			// drawBase64 has already undone the scale, so positions are multiplied by relive here
			// to centre the label in the scaled box. With x 100, width 200, relive 1.5 and text 60
			// px wide, the left edge is 150 + (300 − 60) / 2 = 270.
			canvas.translate(
			(int) (x*relive+(width*relive-paint.measureText(TOP_TEXT, 0,TOP_TEXT.length()))/2),
					(int) (y*relive+(height*relive-layout.getHeight())/2));
			layout.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean drawBigger(Canvas canvas,RectF originPointF) {
		// Draws at FACTOR relative to the origin and reports true; like draw, a stamp whose
		// picture could not be read draws nothing.
		if (bitmap == null) {
			return true;
		}
		canvas.save();
		// Moves the origin rectangle's corner to the canvas corner before scaling, so a point at x
		// lands at (x − left) × 5.
		canvas.translate(-originPointF.left*FACTOR, -originPointF.top*FACTOR);
		canvas.scale(FACTOR,FACTOR);
		drawBase64(canvas);
		Paint p = ToolBox.getInstance().getTextPaint();
		TextPaint paint = new TextPaint(p);
		paint.setTextSize(strokeWidth*FACTOR);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
		paint.setFakeBoldText(true);	
		paint.setColor(Color.GREEN);
		StaticLayout layout = new StaticLayout(TOP_TEXT, paint, (int)(width*FACTOR),
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		canvas.save();
		canvas.translate(
		(int) ((x-originPointF.left)*FACTOR+(width*FACTOR-paint.measureText(TOP_TEXT, 0,TOP_TEXT.length()))/2),
				(int) ((y-originPointF.top)*FACTOR+(height*FACTOR-layout.getHeight())/2));
		layout.draw(canvas);
		canvas.restore();
		return true;
	}
	/**
	 * Works like drawBigger with relive in place of FACTOR and no return value, and draws nothing
	 * when there is no bitmap.
	 */
	@Override
	public void draw(Canvas canvas, float relive,  RectF originPointF) {
		if (bitmap!=null) {
			canvas.save();
			canvas.translate(-originPointF.left*relive, -originPointF.top*relive);
			canvas.scale(relive,relive);
			drawBase64(canvas);
			Paint p = ToolBox.getInstance().getTextPaint();
			TextPaint paint = new TextPaint(p);
			paint.setTextSize(strokeWidth*relive);
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
			paint.setFakeBoldText(true);
			paint.setColor(Color.GREEN);
			StaticLayout layout = new StaticLayout(TOP_TEXT, paint, (int)(width*relive),
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			canvas.save();
			canvas.translate(
			(int) ((x-originPointF.left)*relive+(width*relive-paint.measureText(TOP_TEXT, 0,TOP_TEXT.length()))/2),
					(int) ((y-originPointF.top)*relive+(height*relive-layout.getHeight())/2));
			layout.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void scaleTo(float relive, RectF originalCenterPoint) {

	}

	@Override
	public void scaleEnd() {

	}

	/**
	 * Returning false means setSelected picks a stamp only when its box lies strictly inside the
	 * selection, never on a partial overlap.
	 */
	@Override
	public boolean isContainPoints(float x2, float y2, float x3, float y3) {
		return false;
	}

	@Override
	public boolean isContainPointsInCircle( float x2, float y2,
			float strokeWidth) {
		return false;
	}
	

	@Override
	public boolean contains(float x, float y) {
		// Hit test in unscaled stamp coordinates: points on the left and top edges count as
		// inside, those on the right and bottom edges do not.
		RectF rectF=new RectF();
		rectF.set(this.x, this.y, (float)(this.x+width), (float)(this.y+height));
		return rectF.contains(x,y);
	}

	@Override
	public void moveTo(float relX, float relY) {

	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

	@Override
	public void json2Obj() {
		
	}
	
	@Override
	public void obj2Json(JsonGenerator gen) throws Exception {
		gen.writeStartObject();
		
		gen.writeStringField("assign_id", assignId);
		
		gen.writeNumberField("stamp_color", color);
		gen.writeStringField("stamp_creator", creator);
		gen.writeStringField("stamp_data", data);
		gen.writeNumberField("stamp_height", heightFac);
		gen.writeStringField("stamp_id", stampId);
		gen.writeStringField("stamp_name", name);
		gen.writeStringField("stamp_owner", owner);
		gen.writeStringField("stamp_sn", sn);
		gen.writeStringField("stamp_time", time);
		gen.writeNumberField("stamp_width", widthFac);
		// Both axes are converted with the local-to-web X scale and truncated to int, while width
		// and height are written as the original factors, not as pixels.
		gen.writeNumberField("stamp_x", (int)(x*DisplayUtil.getScaleXLocalToWeb()));
		gen.writeNumberField("stamp_y", (int)(y*DisplayUtil.getScaleXLocalToWeb()));
		gen.writeStringField("type", "stamp");
		gen.writeNumberField("stamp_dpi", dpi);
		gen.writeEndObject();
	}
}
