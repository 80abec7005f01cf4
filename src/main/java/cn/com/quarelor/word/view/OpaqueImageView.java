package cn.com.quarelor.word.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 不透明的图片视图：绘制时不必画其下的视图
 */
public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
