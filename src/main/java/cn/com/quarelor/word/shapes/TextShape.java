/*
 * Represents a block of typed text on a page. It is filled either from a touch position through
 * setText or from a JSON object. It is drawn by wrapping the text in a StaticLayout at a scaled
 * position, and written back out as JSON scaled to web coordinates. The position, size, text and
 * time set by the constructors or setText are the state that every draw and serialize call reads.
 * Moving, scaling and hit testing do nothing.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class TextShape extends Shape {

    /**
     * Top-left position of the text in local, unscaled coordinates; every draw multiplies it by
     * the caller's rate or by FACTOR.
     */
    private int    x;
    private int    y;

    private String text;
    /**
     * Timestamp string, taken from the JSON "time" key when present or set by setText(str, x, y),
     * and written only by the JSONObject form of obj2Json.
     */
    private String time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextShape(int color, float size) {
        super(color, size);
    }

    /**
     * Web values are scaled by rate and truncated, e.g. startX 300 at rate 0.5 becomes x = 150.
     * The color always comes from the text_dark resource, not from the JSON. If a read fails, the
     * exception is printed and fields read before it keep their values.
     */
    public TextShape(JSONObject shapeObj, float rate) {
        super();
        try {
            x = (int)(shapeObj.getInt("startX") * (rate));
            y = (int)(shapeObj.getInt("startY") * (rate));
            strokeWidth = Float.parseFloat(shapeObj.getString("size")) * rate;
            text = shapeObj.getString("text");
            color = MyApplication.getContext().getResources().getColor(R.color.text_dark);

            if (!shapeObj.isNull("time")) {
                time = shapeObj.getString("time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setText(String str, int paramX, int paramY) {
        text = str;
        x = paramX;
        y = paramY;
        time = DisplayUtil.getCurrentDate();

    }

    @Override
    public void draw(Canvas canvas, float rate) {
        Paint paint = ToolBox.getInstance().getTextPaint();
        TextPaint mPaint = new TextPaint(paint);

        // Text size and wrap width are both multiplied by rate; 1.7 is the line spacing multiplier
        // passed to StaticLayout.
        mPaint.setTextSize(strokeWidth * rate);
        mPaint.setColor(color);

        StaticLayout mStaticLayout = new StaticLayout(text, mPaint,
                (int)(MyApplication.getDispalyMetrics().widthPixels * (rate)),
                Layout.Alignment.ALIGN_NORMAL, 1.7f, 0.0f, true);
        // save/restore confine the translate to this shape, so later drawing on the same canvas is
        // not offset.
        canvas.save();
        canvas.translate(x * rate, y * rate);
        mStaticLayout.draw(canvas);
        canvas.restore();

    }

    @Override
    public void draw(Canvas canvas, float rate, RectF mRectF) {
        Paint paint = ToolBox.getInstance().getTextPaint();
        TextPaint mPaint = new TextPaint(paint);

        mPaint.setTextSize(strokeWidth * rate);
        mPaint.setColor(color);

        StaticLayout mStaticLayout = new StaticLayout(text, mPaint,
                (int)(MyApplication.getDispalyMetrics().widthPixels * (rate)),
                Layout.Alignment.ALIGN_NORMAL, 1.7f, 0.0f, true);
        canvas.save();

        // Subtracting the rect origin maps mRectF's top-left to the canvas origin, e.g. x 200 with
        // left 150 at rate 2 is drawn at 100.
        canvas.translate((x - mRectF.left) * rate, (y - mRectF.top) * rate);
        mStaticLayout.draw(canvas);
        canvas.restore();

    }

    /**
     * Same layout as the clipped draw, but scaled by the fixed FACTOR instead of a caller rate; it
     * always returns true.
     */
    @Override
    public boolean drawBigger(Canvas canvas, RectF mRectF) {
        Paint paint = ToolBox.getInstance().getTextPaint();
        TextPaint mPaint = new TextPaint(paint);

        mPaint.setTextSize(strokeWidth * FACTOR);
        mPaint.setColor(color);

        StaticLayout mStaticLayout = new StaticLayout(text, mPaint,
                MyApplication.getDispalyMetrics().widthPixels * FACTOR,
                Layout.Alignment.ALIGN_NORMAL, 1.7f, 0.0f, true);
        canvas.save();

        canvas.translate((x - mRectF.left) * FACTOR, (y - mRectF.top) * FACTOR);
        mStaticLayout.draw(canvas);
        canvas.restore();
        return true;

    }

    @Override
    public void json2Obj() {

    }

    /**
     * Streams the shape with the same scaling as the JSONObject form, but writes no time or isbold
     * field and does not pass the numbers through decimalFormat.
     */
    @Override
    public void obj2Json(JsonGenerator jgen) throws Exception {
        jgen.writeStartObject();

        jgen.writeNumberField("startX", x * DisplayUtil.getScaleXLocalToWeb());
        jgen.writeNumberField("startY", y * DisplayUtil.getScaleXLocalToWeb());
        jgen.writeNumberField("size", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
        jgen.writeStringField("text", text);
        jgen.writeStringField("type", "alltext");

        jgen.writeEndObject();

    }

    /**
     * All three numbers are multiplied by DisplayUtil.getScaleXLocalToWeb(). The coordinates go
     * through decimalFormat as strings while size stays a number, and isbold is always 0.
     */
    @Override
    public JSONObject obj2Json() throws Exception {
        JSONObject shapeObj = new JSONObject();
        shapeObj.put("startX", decimalFormat.format(x
                * DisplayUtil.getScaleXLocalToWeb()));
        shapeObj.put("startY", decimalFormat.format(y
                * DisplayUtil.getScaleXLocalToWeb()));
        shapeObj.put("size", strokeWidth
                * DisplayUtil.getScaleXLocalToWeb());

        shapeObj.put("text", text);
        shapeObj.put("isbold", 0);
        shapeObj.put("type", "alltext");
        shapeObj.put("time", time);
        return shapeObj;
    }

    /**
     * Moving and scaling do nothing, so x, y and strokeWidth change only through setText or the
     * constructors.
     */
    @Override
    public void moveTo(float eventX, float eventY) {

    }

    @Override
    public void scaleTo(float rate, RectF mRectF) {

    }

    @Override
    public void scaleEnd() {

    }

    /**
     * Always reports no hit, for the rectangle test and the circle test alike.
     */
    @Override
    public boolean isContainPoints(float x, float y, float x2, float y2) {
        return false;
    }

    @Override
    public boolean isContainPointsInCircle(float x, float y, float radius) {
        return false;
    }

}
