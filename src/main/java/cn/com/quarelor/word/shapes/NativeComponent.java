/*
 * Draws one form field on a page and edits its value through a popup. The constructor reads the
 * field from a JSON shape object and scales its box by the given factors. Both draw methods paint
 * the value, and in form-edit mode also a dotted box and an icon; when nature is set, the top
 * third of the box holds the current user's note and the value fills the lower two thirds. The
 * host calls showOperateDialog, which builds a popup: a WebView for actionurl, or an EditText,
 * radio group or checkboxes by type. Dismissing the popup writes the input back to value, then
 * hands this component to the host's valueFormat or formatVerify, or refreshes the reader view.
 * draw stores the scale that contains and measureTitle later use, so hit tests match the last
 * drawn zoom.
 */
package cn.com.quarelor.word.shapes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.view.ReaderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeComponent extends Shape {
	/**
	 * Option labels in the order of the values map, rebuilt whenever radio or checkbox content is
	 * built; radio button ids are indices into this list.
	 */
	private List<String> keys;

	/**
	 * Maps each option label to its stored value; LinkedHashMap keeps the JSON order so options
	 * appear as listed, and a repeated label keeps the later value.
	 */
	private Map<String, String> values;

	private String key;
	private String id;
	private String name;
	/**
	 * Rebuilt on every showOperateDialog; the close button and a radio choice dismiss it, which
	 * fires the listener that commits the entry.
	 */
	private PopupWindow selectValueWindow;
	private WebView operationWebView;
	private EditText inputEdit;
	/**
	 * Last zoom passed to draw, starting at 1; contains and measureTitle multiply the local box by
	 * it.
	 */
	private float mScale;

	private String type;
	/**
	 * Position and size in local units, already multiplied by the constructor's scale factors;
	 * drawing multiplies them again by the view scale.
	 */
	private float x;
	private float y;
	private float width;
	private float height;
	private String value;
	/**
	 * Label to value for the boxes checked while the checkbox popup is open; cleared when the
	 * popup is dismissed.
	 */
	private Map<String, String> selectedValues;
	/**
	 * Raw text of the "values" entry, written back by the streaming serializer, while valuesArray
	 * is written by obj2Json() and feeds the options.
	 */
	private String valuesString;
	private JSONArray valuesArray;
	private String actionurl;
	private String verifyformat;
	private String bindfields;
	private String valueformat;
	/**
	 * Prefix that marks the current user's note inside value; see getShowText and setShowText.
	 */
	private String realName;
	private String nodeId;
	private String nodeName;

	public String getActionurl() {
		return actionurl;
	}

	public String getVerifyformat() {
		return verifyformat;
	}

	public String getValueformat() {
		return valueformat;
	}

	public WebView getOperationWebView() {
		return operationWebView;
	}

	public String getCollumnName() {
		return collumnName;
	}

	public String getName() {
		return name;
	}

	private String collumnName;
	private String isbt;
	private final static int ICON_SPACE = 6; // 图标与右边框的间隔
	/**
	 * When non-empty, the field box is split: the top third shows the user's note and the bottom
	 * two thirds the value.
	 */
	private String nature;
	private final static float LINE_SPACING = 1.2f; // 行间距
	private int urlWidth;
	private int urlHeight;

	public NativeComponent(int color, float weight) {
		super(color, weight);
	}

	/**
	 * x and width use scaleWidth while y and height use scaleHeight; for example x = 100 with
	 * scaleWidth 1.5 gives 150. Every key read with getString or getInt must exist: a missing one
	 * throws, the trace is printed, and every field after it keeps its default (null or 0).
	 */
	public NativeComponent(JSONObject shapeObject, float scaleWidth,
			float scaleHeight) {
		mScale = 1;
		values = new LinkedHashMap<String, String>();
		selectedValues = new LinkedHashMap<String, String>();
		try {
			// "key" is optional and falls back to an empty string.
			key = shapeObject.has("key") ? shapeObject.getString("key") : "";
			
			id = shapeObject.getString("id");
			name = shapeObject.getString("name");
			type = shapeObject.getString("type").trim();

			x = (float) (shapeObject.getDouble("x") * scaleWidth);
			y = (float) (shapeObject.getDouble("y") * scaleHeight);
			width = (float) (shapeObject.getDouble("width") * scaleWidth);
			height = (float) (shapeObject.getDouble("height") * scaleHeight);

			value = shapeObject.getString("value");
			valuesString = shapeObject.getString("values");
			nodeId = shapeObject.getString("nodeId");
			nodeName = shapeObject.getString("nodeName");
			urlHeight = shapeObject.getInt("urlHeight");
			urlWidth = shapeObject.getInt("urlWidth");
			// Each array entry must carry "key" (the label) and "val" (the stored value).
			valuesArray = shapeObject.getJSONArray("values");
			for (int i = 0; i < valuesArray.length(); i++) {
				JSONObject valueObj = valuesArray.getJSONObject(i);
				values.put(valueObj.getString("key"), valueObj.getString("val"));
			}

			// The optional strings below become "" when absent or JSON null, so later isEmpty
			// checks need no null test.
			actionurl = shapeObject.isNull("actionurl") ? "" : shapeObject
					.getString("actionurl");
			verifyformat = shapeObject.isNull("verifyformat") ? "" : shapeObject
					.getString("verifyformat");
			bindfields = shapeObject.isNull("bindfields") ? "" : shapeObject
					.getString("bindfields");
			valueformat = shapeObject.isNull("valueformat") ? "" : shapeObject
					.getString("valueformat");
			collumnName = shapeObject.isNull("collumnName") ? "" : shapeObject
					.getString("collumnName");
			isbt = shapeObject.isNull("isbt") ? "" : shapeObject
					.getString("isbt");
			nature = shapeObject.isNull("nature") ? "" : shapeObject.getString("nature");
			realName = (String) MyApplication.getCurrentHandler().get("RealName");
			// strokeWidth serves here as the base text size, 8 sp in pixels, multiplied by the
			// view scale when drawing.
			strokeWidth = DisplayUtil.sp2px(8f);
			color = Color.BLACK;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 画出填写项
	 * 
	 * @param canvas
	 * @param scale
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		// Stored before anything is drawn so later hit tests and width cuts use this zoom.
		this.mScale = scale;
		// Hidden fields draw nothing and, through contains, cannot be tapped.
		if (!"hidden".equals(type)) {
			Paint paint = ToolBox.getInstance().getTextPaint();
			TextPaint textPaint = new TextPaint(paint);
			textPaint.setFakeBoldText(true);
			textPaint.setTextSize(strokeWidth * scale);
			textPaint.setColor(color);
			
			StaticLayout layout = null;

			// Only form-edit mode shows the dotted box, the note and the icon.
			if (MyApplication.getmMode() == ReaderView.Mode.FORM_EDIT) {
				// The box bottom is the full height, or only the first third when nature is set;
				// e.g. y = 100, height = 90, scale 2 gives 380 or 260.
				Rect rect = new Rect((int) (x * scale), (int) (y * scale),
						(int) ((x + width) * scale),
						TextUtils.isEmpty(nature) ? (int) ((y + height) * scale)
								: (int) ((y + height/3) * scale));
				canvas.drawRect(rect, ToolBox.getInstance()
						.getDottedLinePaint());
				if(!TextUtils.isEmpty(nature)){
					layout = new StaticLayout(getShowText(), textPaint, (int) (width * scale),
							Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale, true);
					// Shrinks the note one pixel at a time until it fits the top third or the size
					// reaches 1.
					while (layout.getHeight() > height/3 * scale && textPaint.getTextSize() > 1) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
						layout = new StaticLayout(getShowText(), textPaint, (int) (width * scale),
								Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale, true);
					}
					canvas.save();
					canvas.translate(x*scale, y*scale);
					layout.draw(canvas);
					canvas.restore();
				}
				float rectHeight = rect.height();

				// Every type except text gets an icon at the box's right edge.
				if (!"text".equals(type)) {
					Bitmap image = BitmapFactory.decodeResource(MyApplication
							.getContext().getResources(),
							R.drawable.btn_earse_normal);
					float w = image.getWidth();
					float h = image.getHeight();
					float scaleTemp = 1;
					// 保证此icon不能大于rectHeight
					if (h >= rectHeight * 0.8f) {
						scaleTemp = (0.8f * rectHeight) / h;
					}
					Bitmap adjustedBitmap = null;
					// A zero-height box gives scaleTemp 0 and skips the icon rather than building
					// an empty bitmap.
					if (scaleTemp > 0) {
						if (scaleTemp == 1) {
							adjustedBitmap = image;
						} else {
							Matrix matrix = new Matrix();
							matrix.postScale(scaleTemp, scaleTemp);
							adjustedBitmap = Bitmap.createBitmap(image, 0, 0,
									(int) w, (int) h, matrix, true);
						}
						// Right-aligned ICON_SPACE pixels inside the box and centred vertically.
						int imageX = rect.right - ICON_SPACE
								- adjustedBitmap.getWidth();
						int imageY = rect.top
								+ ((rect.height() - adjustedBitmap.getHeight()) / 2);
						canvas.drawBitmap(adjustedBitmap, imageX, imageY, null);
					}
				}
			}

			float realHeight =  TextUtils.isEmpty(nature) ? height :(2*height)/3;// 有nature时内容只占下方三分之二的高度
			float realY = TextUtils.isEmpty(nature) ? y :(y + height/3); //显示内容对应的Y轴坐标
			
			// Radio values are one line cut to the box width by measureTitle; the layout is as
			// wide as the display so it never wraps.
			if ("radio".equals(type)) {
				layout = new StaticLayout(
						measureTitle(value, textPaint),
						textPaint,
						(int) (MyApplication.getDispalyMetrics().widthPixels * scale),
						Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
				float lineHeight = getFontHeight(textPaint, scale);
				
				canvas.save();
				canvas.translate(x * scale, ((realHeight - lineHeight)/2 + realY)
						* scale);
			} else {

				// Text wraps to the box width, shrinks until it fits the content height, then is
				// centred vertically.
				if ("text".equals(type)) {
					layout = new StaticLayout(measureTitles(value, textPaint),
							textPaint, (int) (width * scale),
							Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
							true);
					while (layout.getHeight() > realHeight * scale
							&& textPaint.getTextSize() > 1) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
						layout = new StaticLayout(measureTitles(value,
								textPaint), textPaint, (int) (width * scale),
								Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
								true);

					}
					canvas.save();
					// Centre of the content area minus half the laid-out height, both in pixels.
					canvas.translate(
							x * scale,
							(realHeight * 1 / 2 + realY)
									* scale - layout.getHeight() / 2);
				} else {
					// Other types wrap and shrink the same way but start at the top of the content
					// area.
					layout = new StaticLayout(measureTitles(value, textPaint),
							textPaint, (int) (width * scale),
							Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
							true);
					while (layout.getHeight() > realHeight * scale
							&& textPaint.getTextSize() > 1) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
						layout = new StaticLayout(measureTitles(value,
								textPaint), textPaint, (int) (width * scale),
								Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
								true);

					}
					canvas.save();
					canvas.translate(x * scale, realY
							* scale);
				}
			}
			// Each branch above has set layout and saved the canvas, so this draw and restore
			// always pair up.
			layout.draw(canvas);
			canvas.restore();
		}
	}


	@Override
	public void draw(Canvas canvas, float scale, RectF rectF) {
		// Same drawing as draw(Canvas, float) with every position shifted by rectF's left and top,
		// so the output lands on a canvas whose origin is that corner.
		this.mScale = scale;
		if (!"hidden".equals(type)) {
			Paint paint = ToolBox.getInstance().getTextPaint();
			TextPaint textPaint = new TextPaint(paint);
			textPaint.setFakeBoldText(true);
			textPaint.setTextSize(strokeWidth * scale);
			textPaint.setColor(color);

			StaticLayout layout = null;
			if (MyApplication.getmMode() == ReaderView.Mode.FORM_EDIT) {
				// The box is offset by rectF before scaling, unlike the layout widths, which
				// depend only on size.
				Rect rect = new Rect((int) ((x-rectF.left) * scale),
						(int) ((y-rectF.top ) * scale), (int) ((x-rectF.left+ width) * scale),
						TextUtils.isEmpty(nature) ? (int) ((y -rectF.top+ height) * scale)
								: (int) ((y-rectF.top + height/3) * scale));
				canvas.drawRect(rect, ToolBox.getInstance()
						.getDottedLinePaint());
				if(!TextUtils.isEmpty(nature)){
					layout = new StaticLayout(getShowText(), textPaint, (int) (width * scale),
							Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale, true);
					while (layout.getHeight() > height/3 * scale && textPaint.getTextSize() > 1) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
						layout = new StaticLayout(getShowText(), textPaint, (int) (width * scale),
								Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale, true);
					}
					canvas.save();
					canvas.translate((x-rectF.left)*scale, (y-rectF.top)*scale);
					layout.draw(canvas);
					canvas.restore();
				}
				
				if (!"text".equals(type)) {
					float rectHeight = rect.height();
					Bitmap image = BitmapFactory.decodeResource(MyApplication
							.getContext().getResources(),
							R.drawable.btn_earse_normal);
					float w = image.getWidth();
					float h = image.getHeight();
					float scaleTemp = 1;
					// 保证此icon不能大于rectHeight
					if (h >= rectHeight * 0.8f) {
						scaleTemp = (0.8f * rectHeight) / h;
					}
					Bitmap adjustedBitmap = null;
					if (scaleTemp > 0) {
						if (scaleTemp == 1) {
							adjustedBitmap = image;
						} else {
							Matrix matrix = new Matrix();
							matrix.postScale(scaleTemp, scaleTemp);
							adjustedBitmap = Bitmap.createBitmap(image, 0, 0,
									(int) w, (int) h, matrix, true);
						}
						int imageX = rect.right - ICON_SPACE
								- adjustedBitmap.getWidth();
						int imageY = rect.top
								+ ((rect.height() - adjustedBitmap.getHeight()) / 2);
						canvas.drawBitmap(adjustedBitmap, imageX, imageY, null);
					}
				}
			}
			
			float realHeight =  TextUtils.isEmpty(nature) ? height :(2*height)/3;// 有nature时内容只占下方三分之二的高度
			float realY = TextUtils.isEmpty(nature) ? y :(y + height/3); //显示内容对应的Y轴坐标

			if ("radio".equals(type)) {
				layout = new StaticLayout(
						measureTitle(value, textPaint),
						textPaint,
						(int) (MyApplication.getDispalyMetrics().widthPixels * scale),
						Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
				float lineHeight = getFontHeight(textPaint, scale);

				canvas.save();
				// The rectF offset is subtracted before scaling so it follows the same units as
				// realY.
				canvas.translate(((x-rectF.left) * scale), ((realHeight -lineHeight)/2 + realY-rectF.top)
						* scale);
			} else {

				if ("text".equals(type)) {
					layout = new StaticLayout(measureTitles(value, textPaint),
							textPaint, (int) (width * scale),
							Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
							true);
					while (layout.getHeight() > realHeight * scale
							&& textPaint.getTextSize() > 1) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
						layout = new StaticLayout(measureTitles(value,
								textPaint), textPaint, (int) (width * scale),
								Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
								true);

					}
					canvas.save();
					canvas.translate(
							(x-rectF.left) * scale,
							(realHeight * 1 / 2 + realY -rectF.top)
									* scale - layout.getHeight() / 2);
				} else {
					layout = new StaticLayout(measureTitles(value, textPaint),
							textPaint, (int) (width * scale),
							Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
							true);
					while (layout.getHeight() > realHeight * scale
							&& textPaint.getTextSize() > 1) {
						textPaint.setTextSize(textPaint.getTextSize() - 1);
						layout = new StaticLayout(measureTitles(value,
								textPaint), textPaint, (int) (width * scale),
								Layout.Alignment.ALIGN_NORMAL, 1, 1.2f * scale,
								true);

					}
					canvas.save();
					canvas.translate((x-rectF.left) * scale, (realY-rectF.top)
							* scale);
				}
			}
			layout.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Returns the current user's note: the text after realName and its marker, up to "##$$". The
	 * split pattern uses brackets because $ is special in a regex. It then cuts the last 21
	 * characters; setShowText appends two spaces and the current date after the message. Without
	 * such a note it returns "".
	 */
	private String getShowText() {
		String startString = realName + "\ufffd\ufffd";
		String result = "";
		if (value.contains(startString)) {
			result = value.substring(value.indexOf(startString)
					+ startString.length()).split("##[$][$]")[0];
			result = result.substring(0, result.length() - 21);
		}
		return result;
	}

	/**
	 * Replaces the current user's note in value and keeps the others. Example: value "" and msg
	 * "ok" give a new line holding marker, "ok", two spaces, the date and "##$$"; the leading
	 * newline is then stripped. An empty msg only removes the old note.
	 */
	private void setShowText(String msg) {
		String startString = realName + "\ufffd\ufffd";
		if (value.contains(startString)) {
			String result = value.substring(value.indexOf(startString)
					+ startString.length()).split("##[$][$]")[0];
			// replace removes every copy of the exact old note, including its "##$$" end marker.
			value = value.replace(startString + result + "##$$", "");
		}
		value = (String) (value.endsWith("\n") ? value.subSequence(0, value.length() - 1)
				: value);
		if (!TextUtils.isEmpty(msg)) {
			value = value + "\n" + startString + msg + "  "
					+ DisplayUtil.getCurrentDate() + "##$$";
		}
		value = (String) (value.startsWith("\n") ? value.subSequence(1, value.length())
				: value);
	}

	/**
	 * Single-line text for radio values: with actionurl set, the part after the first "*" is kept,
	 * then characters are dropped from the end until the width is under width * mScale.
	 */
	public String measureTitle(String title, TextPaint textBound) {
		if (!TextUtils.isEmpty(actionurl) && title.contains("*")) {
			title = title.split("\\*")[1];
		}
		if (textBound.measureText(title, 0, title.length()) < width * mScale) {
			return title;
		}
		String str = null;
		for (int i = title.length(); i > 0; i--) {
			str = title.substring(0, i);
			float widthF = textBound.measureText(str);
			if (widthF < width * mScale) {
				break;
			}
		}
		return str;
	}

	/**
	 * Multi-line text: strips the "##$$" note markers so notes show as plain lines and applies the
	 * same "*" rule; wrapping is left to StaticLayout.
	 */
	public String measureTitles(String title, TextPaint textBound) {
		title = title.replace("##$$", "");

		if (!TextUtils.isEmpty(actionurl) && title.contains("*")) {
			title = title.split("\\*")[1];
		}
		return title;
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		// Streaming form with fewer keys than obj2Json(); values goes out as the raw string read
		// at construction.
		g.writeStartObject();

		// The local-to-web X factor scales all four values, y and height included.
		g.writeNumberField("x", x * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("y", y * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("width",
				width * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("height",
				height * DisplayUtil.getScaleXLocalToWeb());
		g.writeStringField("id", id);
		g.writeStringField("name", name);
		g.writeStringField("type", type);
		g.writeStringField("value", value);
		g.writeStringField("values", valuesString);
		g.writeStringField("actionurl", actionurl);
		g.writeStringField("key", key);
		g.writeEndObject();
	}

	@Override
	public JSONObject obj2Json() throws JSONException {
		// Full form that repeats the constructor's keys, values as the parsed array, with
		// coordinates converted by the local-to-web X factor.
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("id", id);
		jsonObject.put("name", name);
		jsonObject.put("type", type);

		jsonObject.put("x", x * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("y", y * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("width", width * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("height", height * DisplayUtil.getScaleXLocalToWeb());

		jsonObject.put("value", value);
		jsonObject.put("values", valuesArray);
		jsonObject.put("actionurl", actionurl);
		jsonObject.put("nodeId", nodeId);
		jsonObject.put("nodeName", nodeName);
		jsonObject.put("urlHeight", urlHeight);
		jsonObject.put("urlWidth", urlWidth);
		jsonObject.put("verifyformat", verifyformat);
		jsonObject.put("bindfields", bindfields);
		jsonObject.put("valueformat", valueformat);
		jsonObject.put("collumnName", collumnName);
		jsonObject.put("isbt", isbt);
		jsonObject.put("key", key);

		return jsonObject;
	}

	public String getIsbt() {
		return isbt;
	}

	@Override
	public boolean contains(float touchX2, float touchY2) {
		// Matches the dotted box in draw: scaled by the last drawn zoom and limited to the top
		// third when nature is set.
		RectF rect = new RectF();
		rect.set(x * mScale, y * mScale, (x + width) * mScale, TextUtils.isEmpty(nature) ? (y + height)
				* mScale : (y + height/3)* mScale);
		if (rect.contains(touchX2, touchY2)) {
			return "hidden".equals(type) == false;// 只有不是隐藏字段才返回true
		}
		return false;
	}

	/**
	 * 点击后弹出可进行写字/选择项
	 * 
	 * @param mContext
	 * @param muPDFReaderView
	 */
	public void showOperateDialog(final Context mContext,
			final MuPDFReaderView muPDFReaderView) {
		// Works only when the context implements NativeComponentAddInterf; any other context gets
		// no popup.
		if (mContext instanceof NativeComponentAddInterf) {
			getPopupWindow(mContext);

			// The popup is shown before its listener is set; the listener is in place before any
			// dismissal can occur.
			selectValueWindow.showAtLocation(
					((NativeComponentAddInterf) mContext).getParentView(),
					Gravity.CENTER, 0, 0);

			// 有actionurl时，关闭弹窗后先从网页取值，再做格式转换或校验
			if (!TextUtils.isEmpty(actionurl)) {
				selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// The script calls back into JavascriptObject.getValue, which sets value
						// from the page.
						operationWebView
								.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
						// The follow-up waits 500 ms so the JavaScript callback can set value
						// first.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// A valueformat starting with "action#" wins over verifyformat;
								// with neither, the reader view just redraws. Every listener below
								// uses this same order.
								if (!TextUtils.isEmpty(valueformat)
										&& valueformat.startsWith("action#")) {
									((NativeComponentAddInterf) mContext)
											.valueFormat(NativeComponent.this);
								} else if (!TextUtils.isEmpty(verifyformat)) {
									((NativeComponentAddInterf) mContext)
											.formatVerify(NativeComponent.this);
								} else {
									muPDFReaderView.refreshAll();
								}

							}
						}, 500);
					}
				});
			} else if ("text".equals(type) || "textarea".equals(type)) {
				selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Without nature the input replaces the whole value; with nature it
						// becomes the current user's note through setShowText.
						if (TextUtils.isEmpty(nature)) {
							value = inputEdit.getText().toString().trim();
						} else {
							setShowText(inputEdit.getText().toString().trim());
						}
						if (!TextUtils.isEmpty(valueformat)
								&& valueformat.startsWith("action#")) {
							((NativeComponentAddInterf) mContext)
									.valueFormat(NativeComponent.this);
						} else if (!TextUtils.isEmpty(verifyformat)) {
							((NativeComponentAddInterf) mContext)
									.formatVerify(NativeComponent.this);
						} else {
							muPDFReaderView.refreshAll();
						}
					}
				});
			} else if ("radio".equals(type)) {
				selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// value was already set by the radio group listener; closing without a
						// choice keeps the old value.
						if (!TextUtils.isEmpty(valueformat)
								&& valueformat.startsWith("action#")) {
							((NativeComponentAddInterf) mContext)
									.valueFormat(NativeComponent.this);
						} else if (!TextUtils.isEmpty(verifyformat)) {
							((NativeComponentAddInterf) mContext)
									.formatVerify(NativeComponent.this);
						} else {
							muPDFReaderView.refreshAll();
						}

					}
				});
			} else if ("checkbox".equals(type)) {
				selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Joins the checked values with ";" in map order; e.g. {Red: r, Blue: b}
						// gives "r;b;" and then "r;b".
						value = "";
						if (selectedValues.size() != 0) {
							for (String temp : selectedValues.values()) {
								value += temp;
								value += ";";
							}
							if (!TextUtils.isEmpty(value)) {
								value = value.subSequence(0, value.length() - 1)
										.toString();

								if (!TextUtils.isEmpty(valueformat)
										&& valueformat.startsWith("action#")) {
									((NativeComponentAddInterf) mContext)
											.valueFormat(NativeComponent.this);
								} else if (!TextUtils.isEmpty(verifyformat)) {
									((NativeComponentAddInterf) mContext)
											.formatVerify(NativeComponent.this);
								} else {
									muPDFReaderView.refreshAll();
								}
							}
						} else {
							// No box checked leaves an empty value, followed by the same format,
							// verify or refresh step.
							value = "";
							if (!TextUtils.isEmpty(valueformat)
									&& valueformat.startsWith("action#")) {
								((NativeComponentAddInterf) mContext)
										.valueFormat(NativeComponent.this);
							} else if (!TextUtils.isEmpty(verifyformat)) {
								((NativeComponentAddInterf) mContext)
										.formatVerify(NativeComponent.this);
							} else {
								muPDFReaderView.refreshAll();
							}
						}
						// Cleared so that checks from this session never leak into the next popup.
						selectedValues.clear();
					}
				});
			}
		}
	}

	private void getPopupWindow(final Context mContext) {
		// Screen size in pixels sets the window size below.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// -2 is LayoutParams.WRAP_CONTENT, kept as the height for non-web popups.
		int width = -2;
		int height = -2;
		if(!TextUtils.isEmpty(actionurl)){
			// Example at density 3 (40 dp = 120 px) on a 1080 px wide screen: a web popup is 960
			// px wide, a form popup 840 px.
			width = dm.widthPixels - DisplayUtil.convertDIP2PX(40);
			height = dm.heightPixels - DisplayUtil.convertDIP2PX(40) * 2;
		}else {
			width = dm.widthPixels - DisplayUtil.convertDIP2PX(40) * 2;
		}
		View contentView = getContentView(mContext);
		// Focusable, so the EditText can take keyboard input.
		selectValueWindow = new PopupWindow(contentView, width, height, true);
		selectValueWindow.setBackgroundDrawable(new BitmapDrawable());
		selectValueWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private View getContentView(final Context mContext) {
		// Panel with the close bar on top, then either the web page or the native controls.
		LinearLayout linearLayout = getContentViewLinear(mContext);
		if (!TextUtils.isEmpty(actionurl)) {
			LinearLayout WebViewLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			WebViewLayout.setLayoutParams(params);
			WebViewLayout.setOrientation(LinearLayout.VERTICAL);
			operationWebView = getOperationWebView(mContext);
			WebViewLayout.addView(operationWebView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			linearLayout.addView(WebViewLayout);
			// A URL containing "::::" goes to the host's formatUrl with this component instead of
			// being loaded here.
			if(actionurl.contains("::::")){
				((NativeComponentAddInterf) mContext).formatUrl(this);
			}else {
				// The direct load runs 500 ms later on the current thread's looper.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						operationWebView.loadUrl(actionurl);
					}
				},500);
			}
			
		} else {
			LinearLayout contentView = getContentViewLayout(mContext);
			linearLayout.addView(contentView);
			if ("text".equals(type) || "textarea".equals(type)) {
				// Kept in a field because the dismiss listener reads the typed text from it.
				inputEdit = getOperationText(contentView, mContext);
				contentView.addView(inputEdit,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if ("radio".equals(type)) {
				RadioGroup operationRadio = getOperationRadio(mContext);
				contentView.addView(operationRadio);
			} else if ("checkbox".equals(type)) {
				getOperationCheckBox(contentView, mContext);
			}
		}
		return linearLayout;
	}

	private EditText getOperationText(LinearLayout contentView,
			final Context mContext) {
		EditText editText = new EditText(mContext);
		// With nature set, only the current user's note is edited, not the whole value.
		editText.setText(TextUtils.isEmpty(nature) ? value : getShowText());
		editText.setLineSpacing(DisplayUtil.convertDIP2PX(LINE_SPACING), 1);
		return editText;
	}

	private WebView getOperationWebView(final Context mContext) {
		WebView webView = new WebView(mContext);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings websettings = webView.getSettings();
		// Zoom, wide viewport and no cache let each page load fresh and fit the popup.
		websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 网页初始缩放密度
		websettings.setSupportZoom(true);// 支持缩放
		websettings.setUseWideViewPort(true);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 启用JS
		websettings.setJavaScriptEnabled(true);
		// Exposed as window.AOS, the name the dismiss script calls.
		webView.addJavascriptInterface(new JavascriptObject(), "AOS");
		// Setting a client keeps page navigation inside this WebView; the overrides only call
		// super.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		return webView;
	}

	private void getOperationCheckBox(LinearLayout contentView,
			final Context mContext) {
		// Example: options {Red: r, Blue: b} and value "b" check Blue and seed selectedValues with
		// {Blue: b}, so untouched boxes survive the dismiss join.
		keys = new ArrayList<String>();
		selectedValues.clear();
		// the value lists the chosen options' values joined by ";", so each is matched whole
		List<String> chosen = TextUtils.isEmpty(value) ? new ArrayList<String>()
				: Arrays.asList(value.split(";"));
		for (String temp : values.keySet()) {
			keys.add(temp);
			if (chosen.contains(values.get(temp))) {
				selectedValues.put(temp, values.get(temp));
			}
		}

		for (int i = 0; i < keys.size(); i++) {
			CheckBox checkBox = new CheckBox(mContext);
			checkBox.setText(keys.get(i));
			if (chosen.contains(values.get(keys.get(i)))) {
				// Checked before the listener is attached, so pre-checking fires no callback.
				checkBox.setChecked(true);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The label text is the key into values and selectedValues.
					String keySelected = buttonView.getText().toString().trim();
					if (isChecked) {
						selectedValues.put(keySelected,
								values.get(keySelected));
					} else {
						selectedValues.remove(keySelected);
					}
				}
			});
			contentView.addView(checkBox, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private View getContentViewCloseButtonLinear(final Context mContext) {
		Button closeButton = new Button(mContext);

		closeButton.setBackgroundResource(R.drawable.btn_slide);
		closeButton.setText("\u0237\ufffd\ufffd");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing fires the listener set in showOperateDialog, so closing is what
				// commits the entry.
				selectValueWindow.dismiss();
			}
		});
		return closeButton;
	}

	private RadioGroup getOperationRadio(final Context mContext) {
		RadioGroup radioGroup = new RadioGroup(mContext);
		radioGroup.setOrientation(RadioGroup.VERTICAL);
		// Ids are set to indices 0..n-1, so checkedId maps straight into keys.
		keys = new ArrayList<String>();
		for (String temp : values.keySet()) {
			keys.add(temp);
		}
		for (int i = 0; i < keys.size(); i++) {
			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setText(keys.get(i));
			radioButton.setId(i);
			// Pre-checks the option whose stored value equals the current value.
			if (!TextUtils.isEmpty(value)
					&& value.equals(values.get(keys.get(i)))) {
				radioButton.setChecked(true);
			}
			radioGroup.addView(radioButton,
					new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT));
		}

		// Set after pre-checking so the initial check fires nothing; a user choice writes value
		// and closes the popup at once.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				value = values.get(keys.get(checkedId));
				selectValueWindow.dismiss();
			}
		});
		return radioGroup;
	}

	private LinearLayout getContentViewLinear(final Context mContext) {
		// Outer panel of the popup, filled top to bottom starting with the close bar.
		LinearLayout contentView = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(params);
		contentView.setBackgroundResource(R.drawable.popup_window_center_bg);
		contentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout actionBarView = getActionBarView(mContext);
		contentView.addView(actionBarView);
		return contentView;
	}

	private LinearLayout getContentViewLayout(final Context mContext) {
		// Padded, centred holder for the EditText, radio group or checkboxes.
		LinearLayout contentView = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		contentView.setGravity(Gravity.CENTER);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setPadding(DisplayUtil.convertDIP2PX(20),
				DisplayUtil.convertDIP2PX(8), DisplayUtil.convertDIP2PX(20),
				DisplayUtil.convertDIP2PX(8));
		return contentView;
	}

	private LinearLayout getActionBarView(final Context mContext) {
		// A 40 dp bar holding the close button at its right edge.
		int height = DisplayUtil.convertDIP2PX(40);
		LinearLayout actionBarView = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		actionBarView.setLayoutParams(params);
		actionBarView.setGravity(Gravity.RIGHT);
		actionBarView.setOrientation(LinearLayout.HORIZONTAL);
		actionBarView.setPadding(DisplayUtil.convertDIP2PX(0),
				DisplayUtil.convertDIP2PX(2), DisplayUtil.convertDIP2PX(4),
				DisplayUtil.convertDIP2PX(2));
		actionBarView.addView(getContentViewCloseButtonLinear(mContext));
		return actionBarView;
	}

	public float getFontHeight(Paint paint, float scale) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the line height in pixels; e.g. ascent
		// -18.5 and descent 4.9 give 23.4, rounded up to 24, then divided by scale 2 to 12 local
		// units.
		return (float) (Math.ceil(fm.descent - fm.ascent) / scale);
	}

	/**
	 * Receives values from the web page through the "AOS" bridge; its methods are called on a
	 * WebView thread, not the UI thread.
	 */
	class JavascriptObject {
		@JavascriptInterface
		public void getValue(String valueStr) {
			// The string "undefined" from the page clears the value.
			if ("undefined".equals(valueStr)) {
				value = "";
			} else {
				value = valueStr;
			}
		}
	}

	@Override
	public void moveTo(float x, float y) {

	}

	@Override
	public void scaleTo(float scale, RectF originRectF) {

	}

	@Override
	public boolean isContainPoints(float x0, float y0, float x1, float y1) {
		// Area and circle tests never match a form field.
		return false;
	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public boolean isContainPointsInCircle(float x, float y, float radius) {
		return false;
	}

}
