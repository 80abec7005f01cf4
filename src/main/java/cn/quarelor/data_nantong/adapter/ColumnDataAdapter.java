package cn.quarelor.data_nantong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.quarelor.data_nantong.model.DataObject;
import cn.quarelor.data_yancheng.R;

import java.util.List;

/**
 * 指标分组列表：组为第二级(项目)，子项为其下的指标
 */
public class ColumnDataAdapter extends BaseExpandableListAdapter {

    private final List<DataObject> groups;
    private final Context context;

    public ColumnDataAdapter(List<DataObject> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    private List<DataObject> children(int groupPosition) {
        return groups.get(groupPosition).getChildDataObjectList();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<DataObject> children = children(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = row(convertView, parent);
        ((TextView) view.findViewById(R.id.title)).setText(groups.get(groupPosition).getChild_name());
        view.findViewById(R.id.img).setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = row(convertView, parent);
        ((TextView) view.findViewById(R.id.title)).setText(children(groupPosition).get(childPosition).getChild_name());
        view.findViewById(R.id.img).setVisibility(View.INVISIBLE);
        return view;
    }

    private View row(View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
