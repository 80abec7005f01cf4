/*
 * Represents an image placed on the drawing canvas that can be drawn, moved, scaled, hit-tested
 * and written to JSON. An instance is built in one of two ways. The JSON constructor scales the
 * stored geometry and starts an asynchronous download, and the bitmap arrives later in the
 * callback. setImage takes a live bitmap, writes it to a new file and keeps the result. localPath
 * is the shared source for every later re-decode when drawing, scaling and finishing a scale.
 * Drawing does nothing while bitmap is still null.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import cn.com.quarelor.word.model.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.AttachDowner;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.util.TrueManager;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveImage extends Shape {
	/**
	 * Cumulative scale factor. setImage resets it to 1, scaleTo multiplies into it, and scaleEnd
	 * compares it against 1.
	 */
	private float mScale = 1;
	private float x;
	private float y;
	private float width;
	private float height;
	private Bitmap bitmap;
	private String time;
	private String url;
	/**
	 * File the bitmap is decoded from. drawBase64, scaleTo and scaleEnd all read it, so it must
	 * point to a readable image before they run.
	 */
	private String localPath;
	private String server;
	private String userid;

	public String getTime() {
		return time;
	}

	public String getLocalPath() {
		return localPath;
	}

	public MoveImage() {
		super();
	}

	public MoveImage(int color, float width) {
		super(color, width);
	}

	/**
	 * Every numeric value is stored as a string and multiplied by scaleSmall, so startX "100" with
	 * scaleSmall 0.5 gives x = 50. A missing key throws JSONException, which is printed, and every
	 * field after that key keeps its default.
	 */
	public MoveImage(JSONObject javaObj, float scaleSmall) {
		try {
			x = Float.parseFloat(javaObj.getString("startX")) * scaleSmall;
			y = Float.parseFloat(javaObj.getString("startY")) * scaleSmall;
			width = Float.parseFloat(javaObj.getString("width")) * scaleSmall;
			height = Float.parseFloat(javaObj.getString("height"))
					* scaleSmall;

			compareShapeSize(x, y);
			compareShapeSize(x + width, y + height);

			if (javaObj.has("scale")) {
				mScale = Float.parseFloat(javaObj.getString("scale"))
						* scaleSmall;
			} else {
				mScale = 1;
			}

			time = javaObj.getString("time");
			url = javaObj.getString("url");
			AttachDowner.downloadAttach(new AttachDowner.AttachDownerListener() {
				
				@Override
				public void attachDownFinish(boolean isSucessed, String attachPath) {
					// On a failed download the error picture is used, so bitmap is still set. Its
					// thumbnail size comes from width and height truncated to int.
					if (isSucessed) {
						localPath = attachPath;
					}else {
						localPath = ToolBox.getInstance().getErrorPicPath();
					}
					bitmap = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(localPath,DisplayUtil.getBitmapOptions()), (int) width,
							(int) height);
				}
				
				@Override
				public void attachDownBegin() {
					
				}
			}, getAttachObject(this), 
					RecordUtil.getRecordBasePath(ToolBox.getInstance()
							.getCurrentFolder()).getAbsolutePath());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search of the cached attachments for the first one whose file URL equals url. Returns
	 * null when none matches.
	 */
	private AttachObject getAttachObject(MoveImage moveImage) {
		Iterator<AttachObject> iterator = ToolBox.getInstance()
				.getShapeCache().getAttachs().iterator();
		AttachObject attachObject = null;
		while (iterator.hasNext()) {
			AttachObject attachObj = iterator.next();
			if (url.equals(attachObj.getFileurl())) {
				attachObject = attachObj;
				break;
			}
		}
		return attachObject;
	}

	/**
	 * localPath is the record base path for the given folder, plus a name that TrueManager derives
	 * from the current date, plus ".jpg".
	 */
	private void creatImageFile(String imageDate) {
		String basePath = RecordUtil.getRecordBasePath(imageDate)
				.getAbsolutePath();
		localPath = basePath + File.separator
				+ TrueManager.getFolderTrueName(new Date()) + ".jpg";
	}

	/**
	 * localPath is fixed before creatImageFileByBitmap runs, because that call writes to it. width
	 * and height come from the resulting bitmap, so they already include scale. url stays unset
	 * here, so serialization falls back to the MD5 URL built from server, time and userid.
	 */
	public void setImage(Bitmap bitmap, float[] startPoint, float scale,
			String server, String userid) {
		time = DisplayUtil.getCurrentDate();

		this.server = server;
		this.userid = userid;
		x = startPoint[0];
		y = startPoint[1];
		mScale = 1;
		creatImageFile(ToolBox.getInstance().getCurrentFolder());

		Bitmap newBitmap = DisplayUtil
				.creatImageFileByBitmap(bitmap, scale, scale, localPath);
		if (newBitmap != null) {
			this.bitmap = newBitmap;
			// The caller's bitmap is recycled only when a distinct replacement came back, so the
			// caller must not use it afterwards in that case.
			bitmap.recycle();
		} else {
			this.bitmap = bitmap;
		}
		width = this.bitmap.getWidth();
		height = this.bitmap.getHeight();

		compareShapeSize(x, y);
		compareShapeSize(x + width, y + height);
	}

	/**
	 * If the bitmap was recycled, it is decoded again from localPath at the current width and
	 * height before being drawn at x, y.
	 */
	private void drawBase64(Canvas canvas) {
		if (bitmap.isRecycled()) {
			bitmap = null;
			bitmap = ThumbnailUtils.extractThumbnail(
					BitmapFactory.decodeFile(localPath, DisplayUtil.getBitmapOptions()), (int) width,
					(int) height);
		}
		canvas.drawBitmap(bitmap, x, y, null);
	}

	public void draw(Canvas canvas, float noScale) {
		if (isErased || bitmap == null)
			return;
		canvas.save();
		// save and restore keep the scale from leaking into the caller's canvas state.
		canvas.scale(noScale, noScale);
		drawBase64(canvas);
		canvas.restore();
	}

	
	public JSONObject obj2Json() {
		JSONObject result = new JSONObject();
		try {

			result.put("type", "image");

			result.put("url", TextUtils.isEmpty(url) ? TrueManager
						.getMd5Url(server, time, userid) : url);
			result.put("time", time);

			// All four values, including startY and height, use the X local-to-web factor and are
			// written as strings.
			result.put("startX", "" + (x * DisplayUtil.getScaleXLocalToWeb()));
			result.put("startY", "" + (y * DisplayUtil.getScaleXLocalToWeb()));
			result.put("width", "" + (width * DisplayUtil.getScaleXLocalToWeb()));
			result.put("height", "" + (height * DisplayUtil.getScaleXLocalToWeb()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void json2Obj() {
	}

	public void draw(Canvas canvas, float noScale, RectF srcRect) {
		if (isErased || bitmap == null)
			return;
		canvas.save();
		// The translate is applied before the scale, so the offset is in screen units.
		// srcRect.left 100 with noScale 2 shifts by -200, putting image point 100 at the left
		// edge.
		canvas.translate(-srcRect.left * noScale, -srcRect.top * noScale);
		canvas.scale(noScale, noScale);
		drawBase64(canvas);
		canvas.restore();
	}

	public boolean contains(float x, float y) {
		RectF rectF = new RectF();
		// Uses x, y, width and height, not shapeSize, so this test can differ from
		// isContainPoints.
		rectF.set(this.x, this.y, this.x + width, this.y + height);
		boolean result = rectF.contains(x, y);
		return result;
	}

	public float getScale() {
		return mScale;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Arguments are deltas, not a target position. x 10 with moveTo(5, 0) becomes 15.
	 */
	public void moveTo(float x, float y) {
		this.x = this.x + x;
		this.y = this.y + y;
		shapeSize.left += x;
		shapeSize.right += x;
		shapeSize.top += y;
		shapeSize.bottom += y;
	}

	public void scaleTo(float scale, RectF srcRect) {
		LinePointF startPoint = new LinePointF(x, y, 0);
		// The inherited scaleTo maps the top-left corner relative to srcRect. width 200 with scale
		// 0.5 becomes 100, and mScale goes from 1 to 0.5.
		LinePointF newPoint = scaleTo(startPoint, scale, srcRect);
		x = newPoint.x;
		y = newPoint.y;

		startPoint = new LinePointF(shapeSize.left, shapeSize.top, scale);
		newPoint = scaleTo(startPoint, scale, srcRect);
		// right and bottom are computed from the old width and height before left and top are
		// overwritten. Reversing this order would change the size.
		shapeSize.right = shapeSize.width() * scale + newPoint.x;
		shapeSize.bottom = shapeSize.height() * scale + newPoint.y;
		shapeSize.left = newPoint.x;
		shapeSize.top = newPoint.y;

		width *= scale;
		height *= scale;

		mScale *= scale;

		bitmap = ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeFile(localPath, DisplayUtil.getBitmapOptions()), (int) width,
				(int) height);
	}

	/**
	 * Only when the cumulative scale shrank below 1, the file at localPath is rewritten at twice
	 * the current size. width 100 is passed as 200.
	 */
	public void scaleEnd() {
		if (mScale < 1) {
			DisplayUtil.createFileByBitmap(
					BitmapFactory.decodeFile(localPath, DisplayUtil.getBitmapOptions()), width * 2,
					height * 2, localPath);
		}
	}

	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		// Unlike obj2Json(), nothing is written for an erased image.
		if (isErased)
			return;
		jsonGenerator.writeStartObject();
		jsonGenerator.writeStringField("type", "image");

		jsonGenerator.writeStringField("url", TextUtils.isEmpty(url) ? TrueManager
				.getMd5Url(server, time, userid) : url);
		jsonGenerator.writeStringField("time", time);

		jsonGenerator.writeStringField("startX", ""+(x * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("startY", ""+(y * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("width", ""+(width * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("height", ""+(height * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeEndObject();
	}

	// 用于临时的，框选放大
	public boolean drawBigger(Canvas canvas, RectF srcRect) {
		// Always returns true. It draws at the fixed FACTOR zoom instead of a caller-given scale.
		if (isErased || bitmap == null)
			return true;
		canvas.save();
		float scale = FACTOR;
		canvas.translate(-srcRect.left * scale, -srcRect.top * scale);
		canvas.scale(scale, scale);
		drawBase64(canvas);
		canvas.restore();
		return true;
	}

	@Override
	public boolean isContainPoints(float left, float top, float right,
			float bottom) {
		return shapeSize.intersects(left, top, right, bottom);
	}

	@Override
	public boolean isContainPointsInCircle(float x, float y, float startwidth) {
		// Grows the bounds by startwidth on each side. Bounds 10..50 with startwidth 5 accept
		// points from 5 to 55.
		RectF newRectF = new RectF(shapeSize.left - startwidth, shapeSize.top
				- startwidth, shapeSize.right + startwidth, shapeSize.bottom
				+ startwidth);
		boolean result = newRectF.contains(x, y);
		return result;
	}

}
