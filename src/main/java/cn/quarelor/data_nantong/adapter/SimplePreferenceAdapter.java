package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quarelor.data_nantong.model.GroupingHeader;
import cn.quarelor.data_nantong.model.SimpleMenuItem;
import cn.quarelor.data_nantong.tools.DownloadOfflineSharePreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置列表：SimpleMenuItem 按位置画成独立、顶部、中间或底部的行，GroupingHeader 画成分组头
 */
public class SimplePreferenceAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();

    public SimplePreferenceAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<Object> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 刷新一行：说明文字显示离线数据的更新时间
     */
    public void updateItem(int position) {
        if (position < items.size() && items.get(position) instanceof SimpleMenuItem) {
            ((SimpleMenuItem) items.get(position)).setSubject(DownloadOfflineSharePreference.getUpdateTime());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof GroupingHeader) {
            return SimpleHeaderRowAdapter.newView(context, (GroupingHeader) item);
        }
        SimpleMenuItem menuItem = (SimpleMenuItem) item;
        boolean first = position == 0 || items.get(position - 1) instanceof GroupingHeader;
        boolean last = position == items.size() - 1 || items.get(position + 1) instanceof GroupingHeader;
        View view;
        if (first && last) {
            view = SimpleTextRowAdapter.newStandaloneView(context, menuItem);
        } else if (first) {
            view = SimpleTextRowAdapter.newTopView(context, menuItem);
        } else if (last) {
            view = SimpleTextRowAdapter.newBottomView(context, menuItem);
        } else {
            view = SimpleTextRowAdapter.newView(context, menuItem);
        }
        SimpleTextRowAdapter.bindView(view, (SimpleTextRowAdapter.Holder) view.getTag(), menuItem);
        return view;
    }
}
