/*
 * Wraps one anti-aliased, dithered Paint with round joins and caps in the stroke color, and draws
 * paths with it. drawPoints appends a circle for each InkPoint in an index window to the caller's
 * path, then draws that whole path. drawLinePath draws a ready path. The width is only stored and
 * returned by getWidth.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class SurperBrush {

    public static int MINI_BRUSH_WIDTH = 1;

    private Paint mPaint;

    private int width;

    public SurperBrush(int color, int width) {

        this.width = width;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Nothing is added or drawn when the window is empty or out of range; otherwise the caller's
     * path keeps the added circles afterwards.
     */
    public void drawPoints(Canvas canvas, InkStroke curStroke, int curStartIdx, int curEndIdx, int width, Path path) {
        int total = curStroke.getPointList().size();
        if (total > 0 && curStartIdx <= curEndIdx && curStartIdx >= 0 && curEndIdx < total) {
            for (int s = curStartIdx; s <= curEndIdx; ++s) {
                InkPoint point = (InkPoint) curStroke.getPointList().get(s);
                float curX = point.x;
                float curY = point.y;
                path.addCircle(curX, curY, point.width / 2, Path.Direction.CW);
            }
            canvas.drawPath(path, mPaint);
        }
    }

    public void drawLinePath(Canvas canvas, Path path) {
        canvas.drawPath(path, mPaint);
    }

    public int getWidth() {
        return width;
    }
}
