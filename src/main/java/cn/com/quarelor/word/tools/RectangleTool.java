/*
 * Tracks the two corners of a drag and previews the rectangle between them.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectangleTool extends Tool {

    private Paint rectpaint;

    public RectangleTool(ToolBox toolbox, ToolBox.ToolName toolname) {
        super(toolname);
        // A copy of the preview paint, so later changes to the ToolBox paint do not reach this
        // tool.
        rectpaint = new Paint(toolbox.getPrePaint());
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

    @Override
    public void drawPreview(Canvas canvas, float rate) {
        // Nothing is drawn until x2 or y2 becomes nonzero.
        if (x2 != 0 || y2 != 0) {
            canvas.drawRect(x1 * rate, y1 * rate, x2 * rate, y2 * rate,
                    rectpaint);
        }
    }

}
