/*
 * Paints a sample of the selected tool's style: a horizontal line through the middle with the
 * shared draw paint for the line tool, or a fixed string with the shared text paint for the text
 * tool; any other tool, or none, leaves it blank.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.tools.ToolBox;

public class PreView extends View {

	private ToolBox.ToolName toolName;

	public PreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreView(Context context) {
		super(context);
	}
	
	public void setType(ToolBox.ToolName name){
		toolName = name;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (toolName == ToolBox.ToolName.LINE) {
			Paint miPaint = ToolBox.getInstance().getDrawPaint();
			canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2,
					miPaint);
		} else if (toolName == ToolBox.ToolName.TEXT) {
			// 利用获得的文字设置属性，画文本到画布中
			Paint textPaint = ToolBox.getInstance().getTextPaint();
			// A baseline at (height + text size) / 2 roughly centers the text; height 100 and size
			// 40 give 70.
			canvas.drawText("\ufffd\ufffd\ufffd\ufffd", 0, (getHeight() + textPaint.getTextSize()) / 2,
					textPaint);
		}
	}
}
