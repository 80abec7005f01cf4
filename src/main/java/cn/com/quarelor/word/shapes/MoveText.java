/*
 * A text annotation shape: it holds a string, its box (x, y, width, height) in page units, a
 * colour, a bold flag and a text size kept in strokeWidth, plus an optional comment line drawn
 * beside or under the text. Instances are built from an earlier MoveText as a follow-on note, from
 * JSON with one scale or with separate X and Y scales, or filled in later through setText. The
 * three draw methods wrap the text with StaticLayout at the box width, then place the comment at
 * the stored SignX/SignY or, when SignY is zero, just under the text. moveTo and scaleTo keep x, y
 * and the inherited shapeSize bounds in step, and the two obj2Json methods write the fields back
 * in web units.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * 
 * 文字
 *
 */
public class MoveText extends Shape{
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**文字*/
	private String text;
	/**时间*/
	private String time;
	/**开始x坐标*/
	private float x;
	/**开始y坐标*/
	private float y;
	/**字体的宽度*/
	private float width;
	/**字体的高度*/
	private float height;
	/**批注**/
	private String comment;
	/**是否有批注**/
	private boolean isComment;
	/**获取批注X坐标**/
	private int SignX;
	/**获取批注Y坐标**/
	private int SignY;
	/**是否可以手写批注**/
	private String isSignWrite;
	
	/**加粗*/
	protected boolean isBold;
	
	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public MoveText(int color, float strokeWidth){
		super(color,strokeWidth);
	}
	// 初始化加注构造函数
	public MoveText(MoveText moveText,String text){
		
		// When the application name contains the fixed marker string, the size is 21 scaled by the
		// x of MyApplication.getPointF() over 1024 (an x of 2048 gives 42); otherwise it copies
		// the source shape's size.
		if(MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")){
			this.strokeWidth =21*MyApplication.getPointF().x/1024;
		}else{
			this.strokeWidth = moveText.strokeWidth;
		}
	
		this.color = Color.rgb(0, 0, 0);
		// 初始化是否加粗
		this.isBold = false;
		// 文字
		this.text = text;
		// 位置
		this.x = moveText.x+ moveText.width - moveText.width/moveText.text.length();
		
		// Places the new text directly under the source box.
		this.y = moveText.y+moveText.height;
				
		// Marks the shape as a follow-on note, so obj2Json(JsonGenerator) writes nothing for it.
		isComment = true;
		
		// 设置追踪文字阴影大小
		compareShapeSize(x,y);
	}
	
	/**
	 * 初始化批注文字大小
	 * @param shapeObject
	 * @param localPdf 缩放比例
	 */
	public MoveText(JSONObject shapeObject,float localPdf){
		// Every read sits in this try: a missing key or bad number stops parsing at that point,
		// fields already set keep their values and later ones stay at defaults. compareShapeSize
		// is given the top-left corner first and, once width and height are known, the far corner.
		try{
			//加注的x坐标
			this.x = Float.parseFloat(shapeObject.getString("startX"))*localPdf;
			//加注的y坐标
			this.y = Float.parseFloat(shapeObject.getString("startY"))*localPdf;
			// 设置追踪文字阴影大小
			compareShapeSize(x,y);
			// Under the app-name marker the stored size is ignored and a fixed 21 is scaled by
			// localPdf.
			if(MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")){
				this.strokeWidth =21*localPdf;
			}else{
				this.strokeWidth = Float.parseFloat(shapeObject.getString("size"))*localPdf;
			}
			//加注加粗
			int bold = shapeObject.getInt("isbold");
			// Only the value 1 turns bold on; any other value leaves it false.
			if(bold == 1){
				isBold = true;
			}
			//加注信息
			this.text = shapeObject.getString("text");			
			//批注的红色值
			int red = shapeObject.getInt("red");
			//批注的绿色值
			int green = shapeObject.getInt("green");
			//批注的蓝色值
			int blue = shapeObject.getInt("blue");
			//设置画笔批注颜色
			this.color = Color.rgb(red, green, blue);
			// time is optional; a JSON null leaves the field null.
			if(!shapeObject.isNull("time")){
				this.time = shapeObject.getString("time");
			}
			isSignWrite = shapeObject.getString("isSignWrite");
			//加注显示的X坐标
			SignX = (int) (shapeObject.getInt("SignX") * localPdf);
			//加注显示的Y坐标
			SignY = (int) (shapeObject.getInt("SignY") * localPdf);
			// 加注的宽度
			this.width = Float.parseFloat(shapeObject.getString("width"))*localPdf;
			// 加注的高度
			this.height = Float.parseFloat(shapeObject.getString("height"))*localPdf;
			// 设置追踪文字阴影大小
			compareShapeSize(x+width,y+height);
		}catch(Exception e){
			
		}
	}
	/**
	 * 增加webpdf转本地
	 * @param shapeObject
	 * @param scaleX 水平缩放比例
	 * @param scaleY 垂直缩放比例
	 */
	public MoveText(JSONObject shapeObject,float scaleX,float scaleY){
		
		// Unlike the single-scale constructor, startX and startY are read as ints, scaled
		// separately on each axis and truncated, and shapeSize is not updated here; setShpeSize
		// can derive bounds from the box afterwards.
		try{
			//加注的x坐标
			this.x = (int) (shapeObject.getInt("startX") * scaleX);
			//加注的y坐标
			this.y = (int) (shapeObject.getInt("startY") * scaleY);
			if(MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")){
				this.strokeWidth = 21*scaleX;			
			}else{
				//加注的大小
				this.strokeWidth = Float.parseFloat(shapeObject.getString("size")) * scaleX;
			}
			//加注加粗
			int bold = shapeObject.getInt("isbold");
			if(bold == 1){
				isBold = true;
			}
			//批注信息
			this.text = shapeObject.getString("text");
			if(!shapeObject.isNull("time")){
				this.time= shapeObject.getString("time");
			}
			//批注的红色值
			int red = shapeObject.getInt("red");
			//批注的绿色值
			int green = shapeObject.getInt("green");
			//批注的蓝色值
			int blue = shapeObject.getInt("blue");
			//设置画笔批注颜色
			this.color = Color.rgb(red, green, blue);
			isSignWrite = shapeObject.getString("isSignWrite");
			// SignX follows the horizontal scale and SignY the vertical one, each truncated to
			// int.
			SignX = (int) (shapeObject.getInt("SignX") * scaleX);
			SignY = (int) (shapeObject.getInt("SignY") * scaleY);
			// 加注的宽度
			this.width = Float.parseFloat(shapeObject.getString("width")) * scaleX;
			// 加注的高度
			this.height = Float.parseFloat(shapeObject.getString("height")) * scaleY;
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getTime(){
		return this.time;
	}
	
	/**
	 * Replaces text, box and comment in one call and stamps time with one of two DisplayUtil date
	 * formats chosen by the app-name marker.
	 */
	public void setText(String text, float x, float y, float width,
			float height, String commentText,int SignX,int SignY) {
		this.text = text;

		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		if(MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")){
			this.time = DisplayUtil.getCommentCurrentDate();
		}else{
			this.time = DisplayUtil.getCurrentDate();
		}
		this.comment = commentText;
		this.SignX = SignX;
		this.SignY = SignY;
		// 设置追踪文字阴影大小
		compareShapeSize(x,y);
		// Both corners are passed to compareShapeSize so the bounds cover the whole box.
		compareShapeSize(x+width,y+height);
	}

	@Override
	public void draw(Canvas canvas, float localPdf) {
		// An erased shape draws nothing, neither text nor comment.
		if(!isErased){
			// 获取画笔
			Paint paint = ToolBox.getInstance().getTextPaint();			
			// Works on a copy, so the size, typeface and colour set below do not change the shared
			// ToolBox paint.
			TextPaint paint2 = new TextPaint(paint);
			// 加注大小
			paint2.setTextSize(strokeWidth*localPdf);
			if(isBold){
				// 加粗
				paint2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// 是否模拟加粗
				paint2.setFakeBoldText(true);
			}
			// 加注颜色
			paint2.setColor(color);
			
			// Wraps at the scaled box width; the extra line spacing is the scaled text size under
			// the app-name marker and 0 otherwise.
			StaticLayout staticLayout = new StaticLayout(text, paint2,
					(int) (width*localPdf)+1,// 这里必须要+1，否则换行会显示不全
					Layout.Alignment.ALIGN_NORMAL, 1.0F, MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")?strokeWidth*localPdf:0, true);
					
			// save and restore bracket the translate so the comment placement below starts again
			// from the caller's matrix.
			canvas.save();
			// 指定Xy
			canvas.translate(x*localPdf, y*localPdf);
			// 绘画
			staticLayout.draw(canvas);
			canvas.restore();
			
			// The comment is drawn only when it is neither null nor empty.
			if(!TextUtils.isEmpty(comment)){
				// Keeps the text's size but forces normal weight and black, whatever the text's
				// own style.
				TextPaint commentText = new TextPaint(paint2);
				commentText.setTextSize(paint2.getTextSize());
				commentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				// 取消模拟加粗
				commentText.setFakeBoldText(false);
				commentText.setColor(Color.rgb(0, 0, 0));
				
				// The comment wraps at the full display width scaled by localPdf, not at the box
				// width.
				StaticLayout staticLayoutComment = new StaticLayout(comment, commentText,
						(int) (MyApplication.getDispalyMetrics().widthPixels*localPdf),
						Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
				canvas.save();
				// A SignY of 0 means no stored comment position, so a horizontal start is worked
				// out from where the text ends. For one unwrapped line at x=50, localPdf=2 and a
				// text measuring 80, it is 100+80=180.
				if(SignY == 0){
					float comment_Y = 0.0f;
					// 含有换行时，按最后一行的宽度定位
					if(text.contains("\n")){
						// With explicit line breaks, the width is measured from the last newline
						// to the end of the text.
						comment_Y = x*localPdf+paint2.measureText(text, text.lastIndexOf("\n"), text.length());
					}else{
						// 加注为多行时，
						if(staticLayout.getLineCount() > 1){
							// Text that wrapped over several lines uses the box's right edge.
							comment_Y = (x +width) * localPdf;
						}else{
							comment_Y = x * localPdf + paint2.measureText(text, 0, text.length());
						}
						
					}
					// 判断是否越界
					if(comment_Y +commentText.measureText(comment) > (MyApplication.getDispalyMetrics().widthPixels*localPdf)){
						// Pulls the comment left so it ends at the display edge: with a scaled
						// display width of 1080, a comment 200 wide and a start of 950, it moves
						// to 880.
						comment_Y = (MyApplication.getDispalyMetrics().widthPixels*localPdf) - commentText.measureText(comment);
					}
					// Stores the computed start back in unscaled units, so the other draw methods
					// and serialization reuse it; SignY stays 0, so the next call works it out
					// again.
					SignX = (int) (comment_Y/localPdf);
					// Puts the comment under the text: the text's top plus the layout height,
					// which is already in pixels.
					canvas.translate(SignX*localPdf, y*localPdf + staticLayout.getHeight());
				}else{
					canvas.translate(SignX*localPdf, SignY*localPdf);
				}
				staticLayoutComment.draw(canvas);
				canvas.restore();
			}
		}
		
	}

	/**
	 * Same drawing as above, shifted so rectF's top-left is the canvas origin. With SignY at 0 it
	 * uses SignX as stored and works nothing out again.
	 */
	@Override
	public void draw(Canvas canvas, float scale, RectF rectF) {
		if(!isErased){
			// 获取画笔
			Paint paint = ToolBox.getInstance().getTextPaint();			
			TextPaint paint2 = new TextPaint(paint);
			// 加注大小
			paint2.setTextSize(strokeWidth*scale);
			if(isBold){
				// 加粗
				paint2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// 是否模拟加粗
				paint2.setFakeBoldText(true);
			}
			// 加注颜色
			paint2.setColor(color);
			
			StaticLayout staticLayout = new StaticLayout(text, paint2,
					(int) (width*scale)+1,// 这里必须要+1，否则换行会显示不全
					Layout.Alignment.ALIGN_NORMAL, 1.0F, MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")?strokeWidth*scale:0, true);
					
			canvas.save();
			// 指定Xy
			canvas.translate((x-rectF.left)*scale, (y-rectF.top)*scale);
			// 绘画
			staticLayout.draw(canvas);
			canvas.restore();
			
			if(!TextUtils.isEmpty(comment)){
				TextPaint commentText = new TextPaint(paint2);
				commentText.setTextSize(paint2.getTextSize());
				commentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				// 取消模拟加粗
				commentText.setFakeBoldText(false);
				commentText.setColor(Color.rgb(0, 0, 0));
				
				StaticLayout staticLayoutComment = new StaticLayout(comment, commentText,
						(int) (MyApplication.getDispalyMetrics().widthPixels*scale),
						Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
				canvas.save();
				if(SignY == 0){
					canvas.translate((SignX-rectF.left)*scale, (y-rectF.top)*scale + staticLayout.getHeight());
				}else{
					canvas.translate((SignX-rectF.left)*scale, (SignY-rectF.top)*scale);
				}
				staticLayoutComment.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Draws at the fixed FACTOR magnification relative to rectF. Under the marker, line spacing is
	 * five times strokeWidth, and the comment wraps at the magnified box width. The result is true
	 * whether or not the shape is erased.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF rectF) {
		if(!isErased){
			// 获取画笔
			Paint paint = ToolBox.getInstance().getTextPaint();			
			TextPaint paint2 = new TextPaint(paint);
			// 加注大小
			paint2.setTextSize(strokeWidth * FACTOR);
			if(isBold){
				// 加粗
				paint2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// 是否模拟加粗
				paint2.setFakeBoldText(true);
			}
			// 加注颜色
			paint2.setColor(color);
			
			StaticLayout staticLayout = new StaticLayout(text, paint2,
					(int) (width * FACTOR)+1,// 这里必须要+1，否则换行会显示不全
					Layout.Alignment.ALIGN_NORMAL, 1.0F, MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")?strokeWidth*5:0, true);
					
			canvas.save();
			// 指定Xy
			canvas.translate((x - rectF.left) * FACTOR, (y - rectF.top) * FACTOR);
			// 绘画
			staticLayout.draw(canvas);
			canvas.restore();
			
			if(!TextUtils.isEmpty(comment)){
				TextPaint commentText = new TextPaint(paint2);
				commentText.setTextSize(paint2.getTextSize());
				commentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				// 取消模拟加粗
				commentText.setFakeBoldText(false);
				commentText.setColor(Color.rgb(0, 0, 0));
				
				StaticLayout staticLayoutComment = new StaticLayout(comment, commentText,
						(int) (width * FACTOR),
						Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
				canvas.save();
				if(SignY == 0){
					canvas.translate((SignX - rectF.left) * FACTOR, (y - rectF.top) * FACTOR + staticLayout.getHeight());
				}else{
					canvas.translate((SignX - rectF.left) * FACTOR, (SignY - rectF.top) * FACTOR);
				}
				staticLayoutComment.draw(canvas);
				canvas.restore();
			}
		}
		return true;
	}

	@Override
	public void json2Obj() {
		
		
	}

	/**
	 * Follow-on notes and erased shapes are skipped. Every length, y included, is multiplied by
	 * the same getScaleXLocalToWeb factor and written as a string.
	 */
	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		if(!isComment && !isErased){
			g.writeStartObject();
			g.writeStringField("startX",x*DisplayUtil.getScaleXLocalToWeb()+"");
			g.writeStringField("startY",y*DisplayUtil.getScaleXLocalToWeb()+"");
			g.writeStringField("size",strokeWidth*DisplayUtil.getScaleXLocalToWeb()+"");
			g.writeStringField("width", "" + (width * DisplayUtil.getScaleXLocalToWeb()));
			g.writeStringField("height", "" + (height * DisplayUtil.getScaleXLocalToWeb()));
			// 获得红色值
			int red = (color& 0x00FF0000) >> 16 ;
			// 获得绿色值
			int green = (color & 0x0000FF00) >> 8;
			// 获得蓝色值
			int blue = (color & 0x000000FF);
			// Channels come from masking the ARGB int: 0xFF336699 gives red 51, green 102 and blue
			// 153.
			g.writeNumberField("red",red);
			g.writeNumberField("green",green);
			g.writeNumberField("blue",blue);
			int isbold = 0;
			if(isBold){
				isbold = 1;
			}
			g.writeNumberField("isbold",isbold);
			g.writeStringField("text",text);
			g.writeStringField("type","text");
			g.writeNumberField("isWrite", 1);
			g.writeStringField("time",time);
			g.writeNumberField("isSignShow", 1);
			
			// An empty or null isSignWrite is written as 1; a non-numeric value throws
			// NumberFormatException out of this method.
			g.writeNumberField("isSignWrite",Integer.parseInt(TextUtils.isEmpty(isSignWrite)?"1":isSignWrite));
			// SignX is written as 0 whenever SignY is 0, so the reader places the comment itself.
			g.writeNumberField("SignX", SignY == 0 ? 0 : SignX * DisplayUtil.getScaleXLocalToWeb());
			g.writeNumberField("SignY", SignY * DisplayUtil.getScaleXLocalToWeb());
			g.writeEndObject();
		}
	}

	/**
	 * Builds the same fields as a JSONObject regardless of the erased and follow-on flags; size
	 * goes through decimalFormat without the web factor, and SignX is always scaled and written.
	 */
	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject json = new JSONObject();
		
		json.put("startX",x*DisplayUtil.getScaleXLocalToWeb());
		json.put("startY",y*DisplayUtil.getScaleXLocalToWeb());
		json.put("size",decimalFormat.format(strokeWidth));
		json.put("width", decimalFormat.format((width * DisplayUtil.getScaleXLocalToWeb())));
		json.put("height", decimalFormat.format((height * DisplayUtil.getScaleXLocalToWeb())));
		// 获得红色值
		int red = (color& 0x00FF0000) >> 16 ;
		// 获得绿色值
		int green = (color & 0x0000FF00) >> 8;
		// 获得蓝色值
		int blue = (color & 0x000000FF);
		json.put("red",red);
		json.put("green",green);
		json.put("blue",blue);
		int isbold = 0;
		if(isBold){
			isbold = 1;
		}
		json.put("isbold",isbold);
		json.put("text",text);
		json.put("type","text");
		json.put("time",time);
		json.put("isSignWrite",Integer.parseInt(TextUtils.isEmpty(isSignWrite)?"1":isSignWrite));
		json.put("SignX", SignX * DisplayUtil.getScaleXLocalToWeb());
		json.put("SignY", SignY * DisplayUtil.getScaleXLocalToWeb());
		return json;
	}

	/**
	 * Takes offsets, not a target position, and moves the bounds by the same amounts so hit tests
	 * follow the text.
	 */
	@Override
	public void moveTo(float x, float y) {
		this.x += x;
		this.y += y;
		this.shapeSize.left += x;
		this.shapeSize.right += x;
		this.shapeSize.top += y;
		this.shapeSize.bottom += y;
	}

	/**
	 * The text origin and the bounds' top-left go through the inherited scaleTo about rectF. The
	 * bounds' right and bottom are set before left and top because width() and height() read the
	 * old left and top: bounds 10..30 with scale 2 and a mapped left of 5 give right = 20*2+5 =
	 * 45.
	 */
	@Override
	public void scaleTo(float scale, RectF rectF) {
		/********** 设置文字位置坐标转换Start ***********/
		//指定坐标位置对对象
		LinePointF linePointF = new LinePointF(x, y, 0);
		//文字位置缩放
		linePointF = scaleTo(linePointF, scale, rectF);
		this.x = linePointF.x;
		this.y = linePointF.y;
		/********** 设置文字位置坐标转换End ***********/
		
		/********** 设置文字位置追踪阴影大小更换Start ***********/
		// 指定坐标位置对对象
		LinePointF linePointF2 = new LinePointF(shapeSize.left, shapeSize.top, scale);
		linePointF2 = scaleTo(linePointF2, scale, rectF);
		this.shapeSize.right = this.shapeSize.width()*scale + linePointF2.x;
		this.shapeSize.bottom = this.shapeSize.height()*scale + linePointF2.y;
		this.shapeSize.left = linePointF2.x;
		this.shapeSize.top = linePointF2.y;
		/********** 设置文字位置追踪阴影大小更换End ***********/
		
		/********** 设置文字大小，宽度，高度转换Start ***********/
		this.width *= scale;
		this.height *= scale;
		this.strokeWidth *= scale;
		/********** 设置文字大小，宽度，高度转换End ***********/
	}

	@Override
	public void scaleEnd() {
		
	}

	/**
	 * Hit testing uses only the bounds rectangle, so a touch anywhere inside the box counts.
	 */
	@Override
	public boolean isContainPoints(float left, float top, float right, float bottom) {
		return shapeSize.intersects(left, top, right, bottom);
	}
	
	/**
	 * 设置文字阴影大小
	 */
	public void setShpeSize(){
		// Sets the bounds exactly to the box and drops any extra area that compareShapeSize added
		// before.
		shapeSize.left = x;
		shapeSize.right = x + width;
		shapeSize.top = y;
		shapeSize.bottom = y + height;
	}

	public String getText() {
		return this.text;
	}

	@Override
	public boolean isContainPointsInCircle(float currentX, float currentY, float radius) {
		// Grows the bounds by radius on every side and tests the point, so the hit area is a
		// rectangle, not a circle.
		RectF rectF = new RectF(shapeSize.left - radius, shapeSize.top - radius, shapeSize.right + radius, shapeSize.bottom + radius);
		return rectF.contains(currentX, currentY);
	}

}
