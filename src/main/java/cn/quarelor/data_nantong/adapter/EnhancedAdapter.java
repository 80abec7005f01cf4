package cn.quarelor.data_nantong.adapter;

import android.content.Context;

/**
 * The app's adapters use the SDK's adapter base under this package's name.
 */
public abstract class EnhancedAdapter<T> extends cn.com.quarelor.word.adapter.EnhancedAdapter<T> {

    public EnhancedAdapter(Context context) {
        super(context);
    }
}
