/*
 * Binds ColorModel entries to color swatch views, each showing the model's color and checked
 * state. Every swatch gets the same click listener and carries its own model as its tag.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.widget.ColorItemView;

public class ColorAdapter extends EnhancedAdapter<ColorModel> {

    private View.OnClickListener listener;

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public ColorAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        ViewHolder holder = (ViewHolder) view.getTag();
        ColorModel colorItem = getItem(position);

        holder.itemView.setChecked(colorItem.isChecked());
        holder.itemView.setColor(colorItem.getColor());
        // The model in the tag lets the shared listener read the clicked ColorModel through getTag
        // instead of working from a position.
        holder.itemView.setTag(colorItem);
        holder.itemView.setOnClickListener(listener);
    }

    /**
     * 清空所选状态
     */
    public void cleanAll() {
        // Resets only the checked flags in the data and does not call notifyDataSetChanged, so the
        // swatches show the old state until the list is refreshed.
        for (ColorModel item : dataList) {
            if (item.isChecked())
                item.setChecked(false);
        }
    }

    @Override
    protected View newView(Context context, int position,
            ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.word_brush_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemView = (ColorItemView) convertView
                .findViewById(R.id.brush);
        convertView.setTag(viewHolder);
        return convertView;
    }

    private static class ViewHolder {
        ColorItemView itemView;
    }
}
