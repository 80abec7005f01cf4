package cn.com.quarelor.word.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 页面上的录音标记，标签中保存其录音(MoveRecord)
 */
public class RecordWidget extends Button {

    public RecordWidget(Context context) {
        super(context);
    }

    public RecordWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
