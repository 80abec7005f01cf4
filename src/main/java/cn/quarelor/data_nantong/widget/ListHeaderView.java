/*
 * Header of a pull-to-refresh list whose height follows the user's pull while its single content
 * child stays pinned to the bottom edge. setHeaderHeight moves it and tells the listener whether
 * the pull has reached the content's full height. startUpdate snaps the header to that height,
 * marks it updating and starts the task. close collapses it to zero, reports a finish only when an
 * update was running, and passes the given state on to the owning list.
 */
package cn.quarelor.data_nantong.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新列表的顶部视图：高度随下拉变化，拉到内容高度时可以刷新
 */
public class ListHeaderView extends ViewGroup {

    /**
     * Receives the height and update callbacks; while it is null, every change happens without any
     * notification.
     */
    RefreshableListView.OnHeaderViewChangedListener mOnHeaderViewChangedListener;
    private final RefreshableListView mListView;
    private int mHeight;
    /**
     * Set by startUpdate and cleared by close, so close reports a finish only after an update
     * really ran.
     */
    private boolean mUpdating;

    public ListHeaderView(Context context, RefreshableListView listView) {
        super(context);
        mListView = listView;
    }

    /** 内容的高度，即刷新时顶部视图的高度 */
    private int getUpdateHeight() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        // A child that has not been measured yet is measured with no limits, so the refresh
        // threshold is known before the first layout pass.
        if (child.getMeasuredHeight() == 0) {
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return child.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // The height comes only from mHeight; the parent's height spec is not used.
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With mHeight 30 and an 80-pixel child, the child spans -50 to 30, so only its bottom 30
        // pixels show.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 内容贴着顶部视图的底边
            child.layout(0, mHeight - child.getMeasuredHeight(), r - l, mHeight);
        }
    }

    public void setHeaderHeight(int height) {
        // Negative pulls clamp to zero, and the listener is told on every call, even when the
        // height did not change.
        mHeight = Math.max(0, height);
        requestLayout();
        if (mOnHeaderViewChangedListener != null) {
            mOnHeaderViewChangedListener.onViewChanged(this, isUpdateNeeded());
        }
    }

    public void moveToUpdateHeight() {
        setHeaderHeight(getUpdateHeight());
    }

    public boolean isUpdateNeeded() {
        int updateHeight = getUpdateHeight();
        // For an 80-pixel child, a height of 60 gives false and 90 gives true; with no child or a
        // zero-height child the result is always false.
        return updateHeight > 0 && mHeight >= updateHeight;
    }

    public void startUpdate(RefreshableListView.OnUpdateTask task) {
        mUpdating = true;
        // Snaps to the content height directly instead of through setHeaderHeight, so
        // onViewChanged is not fired here.
        mHeight = getUpdateHeight();
        requestLayout();
        if (mOnHeaderViewChangedListener != null) {
            mOnHeaderViewChangedListener.onViewUpdating(this);
        }
        // The task starts last, after the header already shows its updating state.
        task.onUpdateStart();
    }

    public void close(int state) {
        mHeight = 0;
        requestLayout();
        if (mUpdating && mOnHeaderViewChangedListener != null) {
            mOnHeaderViewChangedListener.onViewUpdateFinish(this);
        }
        // Cleared only after the callback, which depends on the old value.
        mUpdating = false;
        mListView.setState(state);
    }
}
