/*
 * Captures the corners of a drag and builds a MoveText from typed text, using the ToolBox text
 * paint's color and size; it draws no preview.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.MoveText;

public class TextRectangleTool extends Tool {
    private ToolBox mToolBox;

    private float scale = 1f;

    public TextRectangleTool(ToolBox toolbox, ToolBox.ToolName toolname) {
        super(toolname);
        this.mToolBox = toolbox;
    }

    @Override
    public void drawPreview(Canvas canvas, float rate) {

    }

    public MoveText setText(String text, float touchX, float touchY, boolean isBold,
                            int width, int height) {

        float textSize = mToolBox.getTextPaint().getTextSize();
        // When the app name contains this fixed marker, the size is derived from
        // MyApplication.getPointF().x instead, e.g. 21 * 2048 / 1024 = 42.
        if (MyApplication.getAppName().contains("\ufffd\ufffd\ufffd\ufffd")) {
            textSize = 21 * MyApplication.getPointF().x / 1024;
        }
        MoveText moveText = new MoveText(mToolBox.getTextPaint().getColor(), textSize);
        // No sign number or sign position is used here, so an empty string and zeros are passed.
        moveText.setText(text, touchX, touchY, width, height, "", 0, 0);
        moveText.setBold(isBold);
        return moveText;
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
