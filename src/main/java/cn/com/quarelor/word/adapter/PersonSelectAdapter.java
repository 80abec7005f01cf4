/*
 * Lists people for choosing recipients: at most one main recipient, kept in mainObjs, and any
 * number of copy recipients, kept in copyMap by user id. The selection methods update the
 * PersonObj flags and refresh the list, and bindView picks one of three icons from those flags.
 * Each row's layout is tagged with its position and shares one click listener, so the listener can
 * find the tapped row.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.PersonObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonSelectAdapter extends EnhancedAdapter<PersonObj> {

    // 抄送人数据保存
    private Map<String, PersonObj> copyMap;

    private List<PersonObj> mainObjs;

    private View.OnClickListener listener;

    /**
     * Leaves copyMap, mainObjs and listener null; the selection methods and row clicks depend on
     * the two-argument constructor.
     */
    public PersonSelectAdapter(Context context) {
        super(context);
    }

    public PersonSelectAdapter(Context pContext, View.OnClickListener paramListener) {
        super(pContext);
        listener = paramListener;
        copyMap = new HashMap<String, PersonObj>();
        mainObjs = new ArrayList<PersonObj>();
    }

    public Map<String, PersonObj> getCopyMap() {
        return copyMap;
    }

    public List<PersonObj> getMainObjs() {
        return mainObjs;
    }

    public void addCopyItem(PersonObj obj) {
        obj.setSelected(true);
        obj.setMain(false);
        // Keyed by user id, so adding a person who is already present replaces that entry rather
        // than duplicating it.
        copyMap.put(obj.getUserId(), obj);
        notifyDataSetChanged();
    }

    public void removeCopyItem(PersonObj obj) {
        obj.setSelected(false);
        obj.setMain(false);
        copyMap.remove(obj.getUserId());
        notifyDataSetChanged();
    }

    public void setMainObj(PersonObj obj) {
        // The previous main person's flags are cleared first, so only one person is marked main;
        // choosing the same person again leaves that person selected and main.
        if (!mainObjs.isEmpty()) {
            mainObjs.get(0).setMain(false);
            mainObjs.get(0).setSelected(false);
            mainObjs.clear();
        }
        obj.setSelected(true);
        obj.setMain(true);
        mainObjs.add(obj);
        notifyDataSetChanged();
    }

    public void removeMainObj(PersonObj obj) {
        obj.setMain(false);
        obj.setSelected(false);
        // The list is cleared whatever object is passed, while only the passed object's flags are
        // reset.
        mainObjs.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<PersonObj> objs) {
        // A null list empties the data and a non-null one is appended; neither branch calls
        // notifyDataSetChanged.
        if (objs != null) {
            this.dataList.addAll(objs);
        } else {
            dataList.clear();
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        ViewHolder holder = (ViewHolder) view.getTag();
        PersonObj personObj = getItem(position);
        // 用户名
        holder.name.setText(personObj.getUserName());

        if(personObj.isSelected()) {
            if(personObj.isMain()) {
                //主送人选中
                holder.selected.setImageResource(R.drawable.add_send_check_main);
            } else {
                //抄送人选中
                holder.selected.setImageResource(R.drawable.add_send_check);
            }
        } else {
            //未选中
            holder.selected.setImageResource(R.drawable.add_send_uncheck);
        }

        // The position tag lets the shared listener look up the tapped person through getItem.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(listener);
    }

    @Override
    protected View newView(Context context, int position,
            ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.item_person, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.layout = (LinearLayout) convertView
                .findViewById(R.id.person_select_layout);
        viewHolder.name = (TextView) convertView.findViewById(R.id.person_name);
        viewHolder.selected = (ImageView) convertView
                .findViewById(R.id.person_select);
        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder {

        // 用户名
        TextView name;
        LinearLayout layout;
        ImageView selected;

    }
}
