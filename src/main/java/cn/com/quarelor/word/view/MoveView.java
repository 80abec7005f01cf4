package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * A frame the user drags with a finger. Its position is kept in leftX/topY so that onLayout can
 * put it back after any layout pass.
 */
public class MoveView extends FrameLayout {

	private float last_x;
	private float last_y;
	private RectF mRect;
	private int leftX;
	private int topY;
	private RectF screent;

	public MoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MoveView(Context context) {
		super(context);
		init();
	}

	public void initLocation(int leftX, int topY) {
		this.leftX = leftX;
		this.topY = topY;
		layout(this.leftX, this.topY, this.leftX + getWidth(), this.topY
				+ getHeight());
	}

	private void init() {
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		// Movable area: the screen minus a 70dp strip at the bottom
		screent = new RectF(0, 0, dm.widthPixels, dm.heightPixels
				- DisplayUtil.convertDIP2PX(70));
		mRect = new RectF();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			last_x = event.getRawX();
			last_y = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = event.getRawX() - last_x;
			float dy = event.getRawY() - last_y;
			float l = getLeft() + dx;
			float t = getTop() + dy;
			float r = getRight() + dx;
			float b = getBottom() + dy;
			mRect.set(l, t, r, b);
			// A step is taken only when the whole shifted frame stays inside the movable area.
			// Otherwise that step is dropped.
			if (screent.contains(mRect)) {
				this.leftX = (int) l;
				this.topY = (int) t;
				layout((int) l, (int) t, (int) r, (int) b);
			} else {
				// A frame exactly as wide as the area still slides vertically. It is pinned to x =
				// 0 and its top is clamped to [0, bottom - height].
				if (r - l == screent.right) {
					l = 0F;
					r = screent.right;
					if (t < 0) {
						t = 0;
					}
					if (t + getHeight() > screent.bottom) {
						t = screent.bottom - getHeight();
					}
					this.leftX = (int) l;
					this.topY = (int) t;
					layout((int) l, (int) t, (int) r, (int) t + getHeight());
				}
			}
			// The reference point moves even when a step was dropped, so each delta is measured
			// from the previous event.
			last_x = (int) event.getRawX();
			last_y = (int) event.getRawY();
			break;
		}
		default:
			break;
		}
		// the touch is kept, so the moves after the down arrive here
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The stored position is re-applied on each layout change. Where the right edge at that
		// position passes the screen, the frame is shifted left by the overflow. For example,
		// right 1100 on a 1080 px screen gives leftX -= 20.
		if (changed) {
			if (leftX + getWidth() > screent.right) {
				leftX = (int) screent.right - getWidth();
			}
			layout(this.leftX, this.topY, this.leftX + getWidth(), this.topY
					+ getHeight());
		}
	}
}
