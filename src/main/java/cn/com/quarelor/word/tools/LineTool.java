/*
 * Records the touch points of one drag gesture. It previews them as a polyline of straight
 * segments between consecutive points, using the ToolBox preview paint.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class LineTool extends Tool {
    private ToolBox mToolBox;
    private List<PointF> points;

    public LineTool(ToolBox toolBox, ToolBox.ToolName toolname) {
        super(toolname);
        this.mToolBox = toolBox;
        this.points = new ArrayList<PointF>();

    }

    @Override
    public void drawPreview(Canvas canvas, float rate) {
        // Draws size - 1 segments, so a single point or an empty list draws nothing.
        for (int i = 0; i < points.size() - 1; i++) {
            canvas.drawLine(points.get(i).x * rate, points.get(i).y * rate,
                    points.get(i + 1).x * rate, points.get(i + 1).y * rate,
                    mToolBox.getPrePaint());
        }
    }

    @Override
    public void touchStart(float eventX, float eventY) {
        // Clearing here makes each gesture start a new line instead of extending the previous one.
        points.clear();
        PointF point = new PointF();
        point.x = eventX;
        point.y = eventY;
        points.add(point);
    }

    @Override
    public void touchMove(float eventX, float eventY) {
        PointF point = new PointF();
        point.x = eventX;
        point.y = eventY;
        points.add(point);
    }

    @Override
    public void touchEnd(float eventX, float eventY) {

    }

}
