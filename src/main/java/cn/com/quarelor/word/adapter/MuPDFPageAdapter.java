/*
 * Supplies a MuPDFPageView for each page, scaling every page to the width of the parent that hosts
 * it. The count starts at the document's page count and grows through addItem, and only these
 * added pages can be removed. Page sizes are fetched once in the background, scaled, cached by
 * position, and used to set the shared top padding that centers a page.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.SafeAsyncTask;
import cn.com.quarelor.word.view.MuPDFPageView;

import com.artifex.mupdflib.MuPDFCore;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context mContext;
    private final MuPDFCore mCore;
    /**
     * Sizes already scaled to the parent width, keyed by position; an entry appears only after its
     * sizing task has finished.
     */
    private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

    private PointF pointF;
    /**
     * The document's page count plus pages added through addItem, minus pages removed.
     */
    private int count;

    public MuPDFPageAdapter(Context c, MuPDFCore core) {
        mContext = c;
        mCore = core;
        count = mCore.countPages();
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public void addItem(Object obj) {
        if (obj != null)
            count++;
    }

    /**
     * Only positions from the document's page count up to count minus one qualify; with 5 document
     * pages and a count of 7, positions 5 and 6 can be removed but 4 cannot.
     */
    public boolean canDelete(int position) {
        // 只有新增页才可以删除
        if (position < count && position > mCore.countPages() - 1)
            return true;
        return false;
    }

    public boolean removeItem(int position) {
        boolean flag = false;
        if (canDelete(position)) {
            count--;
            flag = true;
        } 
        return flag;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (pointF == null) {
            // Captured from the parent on the first getView call and kept afterwards; it is also
            // shared through MyApplication.
            pointF = new PointF(parent.getWidth(), parent.getHeight());
            MyApplication.setPointF(pointF);
        }
        final MuPDFPageView view;
        if (convertView == null) {
            view = new MuPDFPageView(mContext, mCore, new Point(
                    parent.getWidth(), parent.getHeight()));
        } else {
            view = (MuPDFPageView) convertView;
        }

        PointF pageSize = mPageSizes.get(position);

        if (pageSize != null) {
            // The cast applies to the difference before the division, so this is integer division,
            // and a page taller than the parent gives a negative padding.
            MyApplication.setPaddingTop((int) (pointF.y - pageSize.y) / 2);
            // We already know the page size. Set it up
            // immediately
            view.setPage(position, pageSize);
        } else {
            // Page size as yet unknown. Blank it for now, and
            // start a background task to find the size
            view.blank(position);
            SafeAsyncTask<Void, Void, PointF> sizingTask = new SafeAsyncTask<Void, Void, PointF>() {
                @Override
                protected PointF doInBackground(Void... arg0) {
                    return mCore.getPageSize(position);
                }

                @Override
                protected void onPostExecute(PointF result) {
                    super.onPostExecute(result);

                    // 按控件宽度等比缩放页面尺寸
                    result.y = pointF.x / result.x * result.y;
                    // The height is scaled before x is overwritten, because doing x first would
                    // make the ratio 1. A 612 by 792 page in a 1080 by 1920 parent gets y of about
                    // 1397.65 and x of 1080, so the padding is 522.35 cut to 522, then 522 / 2 =
                    // 261.
                    result.x = pointF.x;
                    // Sizes in pixels
                    mPageSizes.put(position, result);
                    // The view may have been recycled for another position before the task
                    // finished, so the padding and page are set only if it still shows this page.
                    if (view.getPage() == position) {
                        // 页面在控件中上下居中时的顶部间距
                        MyApplication.setPaddingTop((int) (pointF.y - result.y) / 2);
                        view.setPage(position, result);
                    }
                }
            };

            // Fire off the async task
            sizingTask.safeExecute((Void) null);
        }
        return view;
    }
}
