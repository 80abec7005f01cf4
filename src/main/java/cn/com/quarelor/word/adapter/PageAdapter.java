/*
 * Shows a fixed list of Page items as ImagePageView views sized to the hosting parent. The
 * parent's size is captured on the first newView call, shared through MyApplication, and given to
 * every page as its size.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.Page;
import cn.com.quarelor.word.view.ImagePageView;

import java.util.List;

public class PageAdapter extends EnhancedAdapter<Page> {
    
    private final Context mContext;
    
    private PointF pointF;

    public PageAdapter(Context context, List<Page> pages) {
        super(context);
        this.mContext = context;
        this.dataList.addAll(pages);
    }
    
    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        if(pointF == null) {
            pointF = new PointF(parent.getWidth(), parent.getHeight());
            MyApplication.setPointF(pointF);
        }
        ImagePageView view = new ImagePageView(mContext, new Point(parent.getWidth(), parent.getHeight()));
        return view;
    }

    @Override
    protected void bindView(View convertView, Context context,final int position) {
        ImagePageView view = (ImagePageView)convertView;
        view.blank(position);
        // Every page gets the same pointF, which stays null until newView has run once for this
        // adapter.
        view.setPage(position, pointF);
    }

}
