/*
 * Linear layout that sends every click through one internal listener: the extra listeners run
 * first in the order they were added, then the single listener given to setOnClickListener.
 */
package cn.quarelor.data_nantong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项卡的指示视图：点击时先执行附加的监听，再执行选项卡自身的监听
 */
public class SimpleProxyView extends LinearLayout {

    private final List<View.OnClickListener> additionalListeners = new ArrayList<View.OnClickListener>();
    private View.OnClickListener proxiedListener;

    public SimpleProxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed through super once, because the override below only stores the listener it
        // receives.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View.OnClickListener listener : additionalListeners) {
                    listener.onClick(v);
                }
                if (proxiedListener != null) {
                    proxiedListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Replaces only the proxied listener; the extras and the internal dispatcher stay in
        // place.
        proxiedListener = listener;
    }

    public void addAdditionalOnClickListeners(View.OnClickListener listener) {
        // There is no removal and no duplicate check, so a listener added twice runs twice per
        // click.
        additionalListeners.add(listener);
    }
}
