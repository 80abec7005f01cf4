package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.listener.CombineListener;

import cn.com.quarelor.word.shapes.MoveImage;

/**
 * 移动图片时的浮层：显示正在移动的图片，手指拖动它，松开后合并回页面
 */
public class MoveImageView extends View {

    private MoveImage moveImage;
    private float lastX, lastY;

    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initLocation(MoveImage moveImage) {
        this.moveImage = moveImage;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moveImage == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveImage.moveTo(event.getX() - lastX, event.getY() - lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                ((CombineListener) getContext()).combine();
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (moveImage != null) {
            moveImage.draw(canvas, 1f);
        }
    }
}
