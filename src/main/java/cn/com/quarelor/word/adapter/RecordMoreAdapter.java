/*
 * Backs a small menu with three fixed entries, play, delete and cancel, each shown as a text row
 * whose label comes from a string resource.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.RecordModel;

public class RecordMoreAdapter extends EnhancedAdapter<RecordModel> {

    public RecordMoreAdapter(Context context) {
        super(context);
        RecordModel play = new RecordModel();
        play.setStringId(R.string.play);
        RecordModel delete = new RecordModel();
        delete.setStringId(R.string.delete);
        RecordModel cancel = new RecordModel();
        cancel.setStringId(R.string.cancel);
        // The order of insertion fixes the positions: play at 0, delete at 1, cancel at 2.
        addItem(play);
        addItem(delete);
        addItem(cancel);
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        RecordModel item = getItem(position);

        ViewHolder holder = (ViewHolder) view.getTag();
        // The stored value is a resource id, so the int overload of setText looks up the localized
        // string.
        holder.itemView.setText(item.getStringId());
    }

    @Override
    protected View newView(Context context, int position,
            ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.center_item_layout, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemView = (TextView) convertView.findViewById(R.id.title);
        convertView.setTag(viewHolder);
        return convertView;
    }

    private static class ViewHolder {
        TextView itemView;
    }
}
