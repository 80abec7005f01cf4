/*
 * Moves a lens-sized frame over the reader area by finger drag, by row-wise stepping (left, right,
 * enter) or by following the reader's scroll, and reports its place to the linked
 * MagnifiterViewGroup. The frame's screen position is kept in leftX/topY, and each report converts
 * it to content coordinates as topY - topDely + currentTopDely. Layout passes caused by dragging
 * or stepping land in onLayout, which re-pins the frame and asks the group to scroll and, when no
 * finger is down, to redraw. setManfiterView must be called before any touch or move, since these
 * use viewGroup unchecked.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * 放大镜view
 * 
 */
public class BigerView extends FrameLayout implements BigMoveListener {
	/**
	 * Area the frame may occupy: x from 0 to screen width, y from topDely to visibleHeight. The
	 * steppers and the drag test measure against it.
	 */
	RectF screent;
	RectF mRect;
	boolean finishFlag;
	MagnifiterViewGroup viewGroup;
	float last_x, last_y;
	boolean needLayout;
	private int topY;
	private int leftX;
	/**
	 * currentTopDely is the reader's vertical scroll offset and topDely the screen y where the
	 * visible reader area starts; both feed the screen-to-content conversion.
	 */
	private int currentTopDely, topDely, visibleHeight;
	private int moveLength;
	private RectF backRect = new RectF();

	public BigerView(Context context, int visibleTop, int visibleHeight) {
		super(context);
		this.topDely = visibleTop;
		this.visibleHeight = visibleHeight;
		this.topY = topDely;
		currentTopDely = 0;
		// The start position is fixed at 100px from left and top, replacing the topY taken from
		// visibleTop above.
		leftX = 100;
		topY = 100;
		// Overlap between auto steps is a fifth of 50dp in pixels; on a 3x display, 150px gives
		// 30px.
		moveLength = DisplayUtil.convertDIP2PX(50) / 5;
		init();
	}

	/**
	 * 准备阶段
	 */
	public void prepare() {
		currentTopDely = 0;
		needLayout = false;
		this.setVisibility(VISIBLE);

	}

	public void moveLeft() {
		int top = 0, btm = 0, rig = 0, lef = 0;
		// At the left edge the frame wraps to the right end of the row above, unless it is already
		// at the top edge, where it stays put.
		if (isLeftSide()) {
			if (!isTopSide()) {
				// The row above is clamped to screent.top, as moveRight clamps to screent.bottom.
				if (getTop() - getHeight() >= screent.top) {
					top = getTop() - getHeight();
					btm = getTop();
				} else {
					top = (int) screent.top;
					btm = (int) screent.top + getBottom() - getTop();
				}
				lef = (int) screent.right - getWidth();
				rig = (int) screent.right;
				leftX = lef;
				topY = top;
				needLayout = false;
				layout(lef, top, rig, btm);
			}
		} else {

			// Step left one full width, or snap to x 0 when less than a width remains.
			if (getWidth() <= getLeft()) {
				lef = getLeft() - getWidth();
				rig = getRight() - getWidth();
			} else {
				lef = 0;
				rig = getRight() - getLeft();
			}
			leftX = lef;
			topY = getTop();
			needLayout = false;
			layout(lef, topY, rig, getBottom());
		}
	}

	public void moveRight(int length) {
		int top = 0, btm = 0, rig = 0, lef = 0;
		// At the right edge the frame wraps to the left end of the next row, clamped so its bottom
		// never passes screent.bottom.
		if (isRightSide()) {
			if (!isBottomSide()) {
				if (getBottom() + getHeight() <= screent.bottom) {
					top = getTop() + getHeight();
					btm = getBottom() + getHeight();
				} else {
					top = getTop() + ((int) screent.bottom - getBottom());
					btm = (int) screent.bottom;
				}
				lef = (int) screent.left;
				rig = (int) screent.left + getWidth();
				leftX = lef;
				topY = top;
				needLayout = false;
				layout(lef, top, rig, btm);
			}
		} else {
			//向右移动
			if (getRight() + getWidth() <= screent.right) {
				// Each step advances width minus length, so successive views overlap by length
				// pixels: width 200 at left 100 with length 20 gives a new left of 280.
				lef = -length + getLeft() + getWidth();
				rig = -length + getRight() + getWidth();
			} else {
				lef = getLeft() + ((int) screent.right - getRight());
				rig = (int) screent.right;
			}
			leftX = lef;
			topY = getTop();
			needLayout = false;
			layout(lef, topY, rig, getBottom());
		}
	}

	public void moveAuto() {
		moveRight(moveLength);
	}

	/**
	 * 回车机制
	 */
	public void moveEnter() {
		int top = 0, btm = 0, rig = 0, lef = 0;
		int currentY = getBottom();
		// Once the frame's content bottom reaches the reader's bottom, nothing moves.
		if (currentTopDely + currentY >= viewGroup.getReaderView().getBottom()) {//已经到底了
			System.out.println("到底了====");
		} else {
			if (!isBottomSide()) {
				if (getBottom() + getHeight() <= screent.bottom) {
					top = getTop() + getHeight();
				} else {
					top = getTop() + ((int) screent.bottom - getBottom());
				}
				lef = 0;
				leftX = lef;
				topY = top;
				needLayout = false;
				rig = lef + getWidth();
				btm = top + getHeight();
				layout(lef, top, rig, btm);
			} else {
				// At the screen bottom the frame stays put and the reader scrolls by one frame
				// height instead. needLayout makes the following layout pass restore leftX/topY,
				// and the new offset is the displayed page's distance above the top plus that
				// height.
				viewGroup.getReaderView().enterPressed(getHeight());
				needLayout = true;
				currentTopDely = Math.abs(viewGroup.getReaderView().getDisplayedView().getTop()) + getHeight();
				viewGroup.scroll(leftX, getTop() + currentTopDely - topDely);
				backRect.set(leftX, getTop() + currentTopDely - topDely, leftX + getWidth(),
						getTop() + currentTopDely - topDely + getHeight());
				viewGroup.readyDraw(backRect);
			}
		}
	}

	private boolean isLeftSide() {
		// Edges are compared exactly, so a frame one pixel off an edge is not on it.
		return getLeft() == screent.left;
	}

	private boolean isTopSide() {
		return getTop() == screent.top;
	}

	private boolean isRightSide() {
		return getRight() == screent.right;
	}

	private boolean isBottomSide() {
		return getBottom() == screent.bottom;
	}

	public void setManfiterView(MagnifiterViewGroup magnifiterViewGroup) {
		this.viewGroup = magnifiterViewGroup;
		magnifiterViewGroup.setBigerView(this);
	}

	public BigerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		screent = new RectF(0, topDely, metrics.widthPixels, visibleHeight);
		mRect = new RectF();
		finishFlag = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			needLayout = false;
			// finishFlag stays true while the finger is down, so onLayout only scrolls the group
			// and draws nothing until release.
			finishFlag = true;

			last_x = event.getRawX();
			last_y = event.getRawY();
			viewGroup.readyMove();
			break;
		case MotionEvent.ACTION_UP:
			viewGroup.endMove();
			mRect.set(leftX, (topY - topDely + currentTopDely), leftX + getWidth(), (topY - topDely + currentTopDely + getHeight()));
			viewGroup.readyDraw(mRect);
			finishFlag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - last_x;
			float dy = event.getRawY() - last_y;

			float left = getLeft() + dx;
			float top = getTop() + dy;
			float right = getRight() + dx;
			float bottom = getBottom() + dy;
			mRect.set(left, top, right, bottom);

			// A move is taken only if the whole shifted frame stays inside screent. Otherwise a
			// frame as wide as the screen is pinned to x 0 with its top clamped between 0 and
			// screent.bottom minus height, and any other frame ignores this event.
			if (screent.contains(mRect)) {
				leftX = (int) left;
				topY = (int) top;
				layout((int) left, (int) top, (int) right, (int) bottom);
			} else if (right - left == screent.right) {
				left = 0;
				right = screent.right;
				if (top < 0) {
					top = 0;
				}
				if (getHeight() + top > screent.bottom) {
					top = screent.bottom - getHeight();
				}
				leftX = (int) left;
				topY = (int) top;
				layout((int) left, (int) top, (int) right, (int) top + getHeight());
			}

			// The last position is updated on every event, so each delta is relative to the
			// previous one.
			last_x = (int) event.getRawX();
			last_y = (int) event.getRawY();
			break;
		}

		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// While the reader scrolls, a parent layout pass that shifted the frame is undone by
		// laying it back at leftX/topY, with no report to the group.
		if (changed && needLayout) {
			layout(leftX, topY, leftX + getWidth(), topY + getHeight());
			return;
		}
		if (changed) {
			mRect.set(leftX, (topY - topDely + currentTopDely), leftX + getWidth(), (topY - topDely + currentTopDely + getHeight()));
			if (finishFlag) {
				viewGroup.scroll(mRect.left, mRect.top);
			} else {
				viewGroup.scroll(mRect.left, mRect.top);
				viewGroup.readyDraw(mRect);
			}
			layout(leftX, topY, leftX + getWidth(), topY + getHeight());
		}
	}

	@Override
	public void show(int detectedY) {

	}

	@Override
	public void readyMove() {
		// Setting needLayout here keeps the frame fixed on screen during the reader's scroll.
		needLayout = true;
		viewGroup.readyMove();
	}

	@Override
	public void move(int y) {
		// y is the reader's scroll offset. Its absolute value becomes currentTopDely, so the group
		// follows the same content spot under the frame.
		currentTopDely = Math.abs(y);
		viewGroup.scroll(leftX, topY - topDely + currentTopDely);
	}

	@Override
	public void endMove(int y) {
		currentTopDely = Math.abs(y);
		viewGroup.endMove();
		backRect.set(leftX, topY - topDely + currentTopDely, leftX + getWidth(), topY - topDely + currentTopDely + getHeight());
		viewGroup.readyDraw(backRect);
	}

}
