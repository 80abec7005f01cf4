/*
 * Base for drawing tools. Subclasses implement the three touch callbacks and a preview drawn at a
 * scale rate. The name is fixed at construction, and the public coordinate fields are left for
 * subclasses to fill.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

/**
 * 绘图工具基类：记录一次手势的起止点并画出预览
 */
public abstract class Tool {

    public float x1, y1, x2, y2;
    private final ToolBox.ToolName name;

    public Tool(ToolBox.ToolName name) {
        this.name = name;
    }

    public ToolBox.ToolName getName() {
        return name;
    }

    public abstract void touchStart(float eventX, float eventY);

    public abstract void touchMove(float eventX, float eventY);

    public abstract void touchEnd(float eventX, float eventY);

    public abstract void drawPreview(Canvas canvas, float rate);
}
