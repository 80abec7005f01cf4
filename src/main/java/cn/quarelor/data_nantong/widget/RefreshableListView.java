/*
 * A ListView with a pull-down header that runs a refresh task. Both constructors add a
 * ListHeaderView as a non-selectable first header. dispatchTouchEvent follows one active pointer
 * and moves mState from NORMAL to READY when the list sits exactly at its top, then to PULL on a
 * downward move, or back to NORMAL otherwise. While pulling, each move resizes the header and the
 * list never sees the event. On release, update() either hands the OnUpdateTask to the header and
 * enters UPDATING, or closes the header. In this class only the package-private setState moves
 * mState out of UPDATING.
 */
package cn.quarelor.data_nantong.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;


import java.util.Date;

/**
 * 可刷新更新View的ListView
 */
public class RefreshableListView extends ListView {
    /**
     * Set through setOnUpdateTask and handed to the header in update(); when none is set,
     * releasing a pull just closes the header.
     */
    public interface OnUpdateTask {
        void onUpdateStart();
    }
    /**
     * View状态改变时的回调方法
     */
    public interface OnHeaderViewChangedListener {
        /**
         * 顶部View改变时
         *
         * @param v      顶部View
         * @param isOpen 是否打开
         */
        void onViewChanged(View v, boolean isOpen);
        /**
         * 顶部View更新时
         *
         * @param view 顶部View
         */
        void onViewUpdating(View view);
        /**
         * 顶部View停止更新时
         *
         * @param view 顶部View
         */
        void onViewUpdateFinish(View view);
    }
    private OnUpdateTask mOnUpdateTask;
    /**
     * Y of the active pointer at the last handled event; each move measures its delta from it and
     * then overwrites it, so the header grows step by step.
     */
    private float mLastY;
    /**
     * Values of mState; dispatchTouchEvent makes the transitions between them.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PULL = 2;
    private static final int STATE_UPDATING = 3;
    private int mState;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Pointer whose Y drives the pull; set to INVALID_POINTER_ID on UP or CANCEL, after which
     * moves are ignored until the next DOWN.
     */
    private int mActivePointerId;
    protected ListHeaderView mListHeaderView;
    private int mTouchSlop;
    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    /**
     * Shared by both constructors. The header is added with null data and isSelectable false, so
     * it is adapter position 0 but cannot be clicked or selected. It is added before any adapter
     * is set, because older ListView versions reject headers added after setAdapter.
     */
    private void initialize() {
        final Context context = getContext();
        mListHeaderView = new ListHeaderView(context, this);
        addHeaderView(mListHeaderView, null, false);
        mState = STATE_NORMAL;
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
    }

    public void setContentView(int resource) {
        // The header is passed only to build layout params (attachToRoot false); the next line
        // attaches the view explicitly.
        View view = LayoutInflater.from(getContext()).inflate(resource,mListHeaderView, false);
        mListHeaderView.addView(view);
    }
    public void setContentView(View view) {
        mListHeaderView.addView(view);
    }
    public ListHeaderView getListHeaderView() {
        return mListHeaderView;
    }
    public void setOnUpdateTask(OnUpdateTask updateTask) {
        mOnUpdateTask = updateTask;
    }
    /**
     * 立即更新
     */
    public void startUpdateImmediate() {
        // Ignored while already updating, so repeated calls do not start a second task. Scrolling
        // to position 0 first puts the header on screen before it is sized.
        if (mState != STATE_UPDATING) {
            setSelectionFromTop(0, 0);
            mListHeaderView.moveToUpdateHeight();
            update();
        }
    }
    /**
     * 设置View改变监听
     *
     * @param listener OnHeaderViewChangedListener
     */
    public void setOnHeaderViewChangedListener(OnHeaderViewChangedListener listener) {
        mListHeaderView.mOnHeaderViewChangedListener = listener;
    }
    /**
     * Three outcomes. With no task, finishToRefersh(false) closes the header and leaves lastDate
     * untouched. When the header reports an update is needed, the task starts and mState becomes
     * UPDATING, so later touches pass straight to the list. Otherwise the header closes. Only the
     * middle branch changes mState.
     */
    private void update() {
        if (mOnUpdateTask == null) {
            finishToRefersh(false);
        }
        else if (mListHeaderView.isUpdateNeeded()) {
            mListHeaderView.startUpdate(mOnUpdateTask);
            mState = STATE_UPDATING;
        }
        else {
            mListHeaderView.close(0);
        }
    }
    public void finishToRefersh(boolean flag)
    {
        // Only a true flag records the completion time; in both cases the close is posted to the
        // view's queue and runs on the UI thread, so callers may invoke this from a worker thread.
        // mState is not changed here.
        if(flag)
        {

            lastDate = new Date();

        }
        this.post(new Runnable() {
            @Override
            public void run() {
                mListHeaderView.close(0);
            }
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;
        // While updating, every event goes to the ListView unchanged and no pull tracking happens.
        if (mState == STATE_UPDATING) {
            handled = super.dispatchTouchEvent(ev);
        }
        else {
            final int action = ev.getAction();
            // Masking removes the pointer-index bits, so multi-touch actions match their base
            // codes.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts: remember the first pointer and its Y, and become READY
                    // if the list is already at its top.
                    mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                    mLastY = ev.getY();
                    isFirstViewTop();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = MotionEventCompat.getActionIndex(ev);
                    final float y = MotionEventCompat.getY(ev, index);
                    // The new finger becomes the active pointer; resetting mLastY to its Y keeps
                    // the next delta from jumping.
                    mLastY = y;
                    mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(ev);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release or cancel the pointer is cleared, and a gesture that reached PULL
                    // calls update(), which decides between refreshing and closing.
                    mActivePointerId = INVALID_POINTER_ID;
                    if (mState == STATE_PULL) {
                        update();
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (mActivePointerId != INVALID_POINTER_ID) {
                        if (mState == STATE_NORMAL) {
                            // Re-checked on every move, so a list scrolled back to its top in
                            // mid-gesture can still become READY.
                            isFirstViewTop();
                        }
                        if (mState == STATE_READY) {

                            final int activePointerId = mActivePointerId;
                            final int activePointerIndex = MotionEventCompat.findPointerIndex(ev,activePointerId);

                            final float y = MotionEventCompat.getY(ev, activePointerIndex);
                            final int deltaY = (int) (y - mLastY);

                            mLastY = y;
                            // The first move after READY decides the gesture. A downward delta,
                            // with the pointer's Y position itself (not the delta) at least
                            // mTouchSlop, starts a pull; anything else returns to NORMAL and the
                            // list scrolls as usual.
                            if (deltaY > 0 && Math.abs(y) >= mTouchSlop) {
                                mState = STATE_PULL;

                                // 开始下拉时取消列表自身的触摸处理
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                // After this dispatch ev carries CANCEL, but the PULL branch below
                                // returns before ev would be dispatched again.
                                super.dispatchTouchEvent(ev);
                            }
                            else {
                                mState = STATE_NORMAL;
                            }
                        }
                        if (mState == STATE_PULL) {

                            final int activePointerId = mActivePointerId;
                            final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                            final float y = MotionEventCompat.getY(ev, activePointerIndex);
                            final int deltaY = (int) (y - mLastY);
                            mLastY = y;
                            // Each move adds 5/9 of the finger travel in integer math: an 18 px
                            // move adds 10 px, a 1 px move adds 0, and a -9 px move shrinks the
                            // header by 5 px. Returning true keeps the list from scrolling under
                            // the finger.
                            int height = mListHeaderView.getHeight() + deltaY*5/9;
                            setHeaderHeight(height);
                            return true;

                        }
                    }
                    break;
                }
            }
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }
    /**
     * When the lifting finger is the active one, the other of the first two pointers takes over
     * (index 1 if index 0 lifted, else index 0). mLastY is reset to that pointer's Y so the header
     * does not jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastY = MotionEventCompat.getY(ev, newPointerIndex);
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }
    /**
     * Package-private; within this class it is the only path that moves mState out of UPDATING.
     */
    void setState(int state) {
        mState = state;
    }
    private void setHeaderHeight(int height) {
        mListHeaderView.setHeaderHeight(height);
    }
    /**
     * Set only by finishToRefersh(true).
     */
    private Date lastDate;
    /**
     * True when the list has no children. It is also true when the first visible item is adapter
     * position 0 and its view's top is exactly 0, so a partly scrolled header fails the test. Only
     * the non-empty case sets READY.
     */
    private boolean isFirstViewTop() {
        boolean isValid = false;
        final int count = getChildCount();
        if (count == 0) {
            isValid = true;
        }
        else {
            int firstViewIndex = getFirstVisiblePosition();
            View v = getChildAt(0);
            if (v.getTop() == 0&&firstViewIndex == 0) {
                isValid = true;
            }

            if (isValid) {
                mState = STATE_READY;
            }
        }
        return isValid;
    }
}
