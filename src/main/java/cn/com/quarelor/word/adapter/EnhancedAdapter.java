/*
 * Base list adapter over an in-memory list. getView reuses the recycled view when the list offers
 * one, and otherwise asks the subclass to build one. It then always lets the subclass bind that
 * row's data.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需创建视图(newView)和绑定数据(bindView)
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> dataList = new ArrayList<T>();

    public EnhancedAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only appends to the list. The list view refreshes after notifyDataSetChanged is called.
     */
    public void addItem(T item) {
        dataList.add(item);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, mContext, position);
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, Context context, int position);
}
