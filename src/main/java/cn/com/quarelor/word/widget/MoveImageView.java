package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.shapes.MoveImage;

/**
 * 移动图片时的浮层：显示正在移动的图片
 */
public class MoveImageView extends View {

    private MoveImage moveImage;

    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initLocation(MoveImage moveImage) {
        this.moveImage = moveImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (moveImage != null) {
            moveImage.draw(canvas, 1f);
        }
    }
}
