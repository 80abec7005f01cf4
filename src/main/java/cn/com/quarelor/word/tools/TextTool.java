/*
 * Builds a MoveText from typed text with the ToolBox text paint's color and size, passing through
 * a sign number and position. The corners captured by the touch callbacks are exposed as a
 * top-left point plus a width and height.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.MoveText;

public class TextTool extends Tool {
	private ToolBox mToolBox;

	private float scale = 1f;

	public TextTool(ToolBox toolbox, ToolBox.ToolName toolname) {
		super(toolname);
		this.mToolBox = toolbox;

	}

	@Override
	public void drawPreview(Canvas canvas, float rate) {

	}

	public MoveText setText(String text, float touchX, float touchY,boolean isBold, final int maxwidth,final int maxheight, String mSignNumber, int mSignX, int mSignY) {

		float textSize = mToolBox.getTextPaint().getTextSize();
		if(MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")){
			textSize = 21 * MyApplication.getPointF().x / 1024;
		}
		MoveText moveText = new MoveText(mToolBox.getTextPaint().getColor(), textSize);
		moveText.setText(text, touchX, touchY, maxwidth, maxheight,mSignNumber, mSignX, mSignY);
		moveText.setBold(isBold);
		return moveText;
	}

	public float[] getXY() {
		// Corners are truncated before taking the minimum, so the drag direction does not matter,
		// e.g. x1 50.7 and x2 20.2 give 20.
		int x = Math.min((int) x1, (int) x2);
		int y = Math.min((int) y1, (int) y2);

		float[] xy = { x, y };
		return xy;
	}

	public float getWidth() {
		// Width uses the untruncated corners, so the same drag gives 30.5; scale is never changed
		// from 1 in this class.
		return Math.abs(x1 - x2) * scale;
	}

	public float getHeight() {
		return Math.abs(y1 - y2) * scale;
	}

	@Override
	public void touchStart(float eventX, float eventY) {
		x1 = eventX;
		y1 = eventY;
	}

	@Override
	public void touchEnd(float eventX, float eventY) {
		x2 = eventX;
		y2 = eventY;
	}

	@Override
	public void touchMove(float eventX, float eventY) {
		x2 = eventX;
		y2 = eventY;
	}
}
