/*
 * Routes touch and gesture events on the currently displayed page according to the current mode.
 * Viewing and form-edit mode mostly defer to the parent reader, and Drawing mode sends each point
 * to the page's drawing layer or to a selection layer. Big mode reports the page's top edge to a
 * move listener, and SELECT mode hits test images. Coordinates are mapped from view space to page
 * space with the page offset and scale captured on touch-down, which later move and up events
 * reuse. Shapes for each page live in the ToolBox shape cache under the displayed page index, and
 * the draw, undo and redo methods edit that history before asking the page to repaint.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.tools.ToolBox.ToolName;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.List;

/**
 * The ReaderView class
 * 
 */
public class MuPDFReaderView extends ReaderView {

	private static final String TAG = "MuPDFReaderView";

	/**
	 * Left edge of the displayed page, captured in onDown (Drawing) and getSourceXY; move and up
	 * events subtract it from the raw touch x.
	 */
	private int viewLeft;

	private int viewTop;

	/**
	 * Page scale captured with viewLeft/viewTop; page x = (touchX - viewLeft) / viewScale, e.g.
	 * touch 300, left 100, scale 2 gives 100.
	 */
	private float viewScale;

	/**
	 * Selection layer taken from the page after a RECT selection in onTouchUp; it stays null until
	 * the first such selection.
	 */
	private MovingDistinctView movingDrawView;

	/**
	 * Big-mode listener: readyMove on down, move whenever the page top changes during a scroll,
	 * endMove with the final top on up.
	 */
	private BigMoveListener bigerRearListener;

	/**
	 * Down point in view coordinates, recorded only when the TEXT or RECT tool is active;
	 * onTouchUp uses it for the text box corner.
	 */
	private int downX;

	private int downY;

	private Context mContext;

	private int tapPageMargin;

	/**
	 * Must be set before any page change, since changePage calls it without a null check.
	 */
	private PageChangeListener pageChangeListener;

	/**
	 * Text/image overlay controller; scroll, move, up and tap handlers call it without a null
	 * check, so it must be set before touch input.
	 */
	private cn.com.quarelor.word.listener.CombineListener combineListener;

	public cn.com.quarelor.word.listener.CombineListener getCombineListener() {
		return combineListener;
	}

	/**
	 * Starts in Viewing mode and publishes that mode to MyApplication.
	 */
	public MuPDFReaderView(Context activity) {

		super(activity);
		mContext = activity;
		mMode = Mode.Viewing;
		MyApplication.setmMode(mMode);
		DisplayMetrics dm = MyApplication.getDispalyMetrics();

		tapPageMargin = (int) dm.xdpi;
		if (tapPageMargin < 100)
			tapPageMargin = 100;
		if (tapPageMargin > dm.widthPixels / 5)
			tapPageMargin = dm.widthPixels / 5;
		values = new float[2];
	}

	/**
	 * Starts in Viewing mode but, unlike the single-argument constructor, does not publish the
	 * mode to MyApplication.
	 */
	public MuPDFReaderView(Context context, AttributeSet set) {
		super(context, set);
		mContext = context;
		mMode = Mode.Viewing;
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		tapPageMargin = (int) dm.xdpi;
		if (tapPageMargin < 100)
			tapPageMargin = 100;
		if (tapPageMargin > dm.widthPixels / 5)
			tapPageMargin = dm.widthPixels / 5;
		values = new float[2];
	}

	/** 当前页的绘制图层；页面尚未显示时为 null */
	private DistinctView drawView() {
		View page = getDisplayedView();
		return page == null ? null : ((PageView) page).getDrawView();
	}

	/** 选中的图形正在移动或缩放 */
	private boolean isMovingShapes() {
		return movingDrawView != null && movingDrawView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Looks up the history by the displayed page index in the shared ToolBox cache.
	 */
	public ShapesHistory getCurrentShapes() {
		MuPDFView pageView = (MuPDFView) getDisplayedView();
		return ToolBox.getInstance().getShapeCache().get(getDisplayedViewIndex());
	}

	@Override
	protected void changePage(int i) {
		// Converts the zero-based index to a page number: index 0 is reported as page 1.
		pageChangeListener.change(i + 1);
	}

	public void setBigerRearListener(BigMoveListener bigerRearListener) {
		this.bigerRearListener = bigerRearListener;
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setCombineListener(cn.com.quarelor.word.listener.CombineListener combineListener) {
		this.combineListener = combineListener;
	}

	/**
	 * Last top reported in Big mode, so move fires only when the top actually changes.
	 */
	private int lastTop = 0;

	private float lastScrollX = 0;

	private float lastScrollY = 0;

	@Override
	protected void onChildSetup(int i, View v) {
	}

	/**
	 * Clears the stored history first, then the page's drawn marks.
	 */
	public void cleanDraw() {
		MuPDFView pageView = (MuPDFView) getDisplayedView();
		getCurrentShapes().clearHistory();
		pageView.cleanDraw();
	}

	/**
	 * Adds the shape and repaints with state saved but without the background flag.
	 */
	public void drawText(MoveText moveText) {
		ShapesHistory currentShapes = getCurrentShapes();
		currentShapes.addShape(moveText);
		refershView(true, false);
	}

	/**
	 * Each page holds at most one TextShape: an existing one only takes the new text, otherwise
	 * the given shape is stored.
	 */
	public void drawText(TextShape textShape) {
		ShapesHistory currentShapes = getCurrentShapes();
		if (currentShapes.getTextShape() != null) {
			currentShapes.getTextShape().setText(textShape.getText());
		} else {
			currentShapes.setTextShape(textShape);
		}
		refershView(true, true);
	}

	/**
	 * Returns an empty string when the page has no text shape.
	 */
	public String findTextShape() {
		ShapesHistory currentShapes = getCurrentShapes();
		return currentShapes.getTextShape() == null ? "" : currentShapes
				.getTextShape().getText();
	}

	public void drawImage(MoveImage moveImage) {
		ShapesHistory currentShapes = getCurrentShapes();
		currentShapes.addShape(moveImage);
		refershView(true, false);

	}

	/**
	 * Removes the old image before adding the new one, then repaints with the background flag set.
	 */
	public void replaceImage(MoveImage img, MoveImage removeImage) {
		ShapesHistory currentShapes = getCurrentShapes();
		currentShapes.removedShape(removeImage);
		currentShapes.addShape(img);
		refershView(true, true);
	}

	/**
	 * Only records the shape; unlike the other add methods it does not repaint.
	 */
	public void drawRecord(MoveRecord moveRecord) {
		ShapesHistory currentShapes = getCurrentShapes();
		currentShapes.addShape(moveRecord);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Flings scroll pages only in Viewing and FORM_EDIT; every other mode consumes them.
		if (mMode == Mode.Viewing || mMode == Mode.FORM_EDIT)
			return super.onFling(e1, e2, velocityX, velocityY);
		else
			return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// SELECT consumes scrolls; Drawing without a pinch lets a shown image overlay block
		// scrolling; anything else scrolls normally.
		if (mMode == Mode.SELECT)
			return true;
		else if (mMode == Mode.Drawing && !isScale) {

			if (combineListener.showImage()) {
				return true;
			}

			boolean bb = super.onScroll(e1, e2, distanceX, distanceY);
			// After scrolling, Big mode forwards the page's new top to the listener only when it
			// differs from lastTop.
			if (mMode == Mode.Big) {
				int nowTop = getDisplayedView().getTop();
				if (lastTop != nowTop) {

					bigerRearListener.move(nowTop);
					lastTop = nowTop;
				}
			}
			return bb;

		} else {
			boolean bb = super.onScroll(e1, e2, distanceX, distanceY);
			if (mMode == Mode.Big) {
				int nowTop = getDisplayedView().getTop();
				if (lastTop != nowTop) {

					bigerRearListener.move(nowTop);
					lastTop = nowTop;
				}
			}
			return bb;
		}
	}

	@Override
	public boolean onTouchMove(MotionEvent ev) {

		// While pinching, moves fall through to the parent; otherwise an open image overlay
		// swallows them.
		if (mMode == Mode.Drawing && !isScale) {
			if (combineListener.showImage())
				return true;
			LogUtil.d(TAG, "onTouchMove");
			float touchX = ev.getX();
			float touchY = ev.getY();
			// The RECT tool drives the selection layer with raw screen coordinates plus page
			// coordinates.
			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName() && movingDrawView != null) {
				movingDrawView.touchMove(touchX, touchY,
						(touchX - viewLeft) / viewScale, (touchY - viewTop)
								/ viewScale);

			}
			// The drawing layer gets view-relative and page coordinates unless a selection is
			// being moved or scaled.
			if (!isMovingShapes() && drawView() != null) {
				drawView().touchMove(touchX - viewLeft, touchY - viewTop,
						(touchX - viewLeft) / viewScale, (touchY - viewTop) / viewScale);
			}
			return true;
		}
		return super.onTouchMove(ev);
	}

	/** 手势是否进行挤压操作 **/

	private boolean isScale = false;

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		// Big, SELECT and the RECT tool swallow pinches without setting isScale, so drawing is not
		// interrupted.
		if (mMode == Mode.Big || mMode == Mode.SELECT
				|| ToolName.RECT == ToolBox.getInstance().getCurrentTool()
						.getName()) {
			return true;
		} else {
			isScale = true;
			MuPDFView pageView = (MuPDFView) getDisplayedView();
			pageView.onScale();
			return super.onScaleBegin(d);
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		// While a drag is in progress, scale steps are consumed.
		if (draging) {
			return true;
		}
		if (mMode == Mode.Big || mMode == Mode.SELECT
				|| ToolName.RECT == ToolBox.getInstance().getCurrentTool()
						.getName()) {
			return true;
		}
		return super.onScale(d);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {

		super.onScaleEnd(d);
		// After a pinch in Drawing with a non-RECT tool, high-quality content is re-added in
		// non-edit form.
		if (mMode == Mode.Drawing
				&& ToolName.RECT != ToolBox.getInstance().getCurrentTool()
						.getName()) {
			((MuPDFView) getDisplayedView()).addHq(false);
		}

	}

	private float[] values;

	@Override
	public boolean onDown(MotionEvent e) {
		values[0] = e.getX();
		values[1] = e.getY();

		lastScrollX = 0;
		lastScrollY = 0;

		// SELECT mode only hit-tests images at the raw touch point; no other down handling runs.
		if (mMode == Mode.SELECT) {
			findImage(e.getX(), e.getY());
		} else {
			View pageview1 = getDisplayedView();
			final MuPDFView pageView = (MuPDFView) pageview1;
			if (pageView != null) {
				if (mMode == Mode.Drawing) {
					// Offset and scale are captured here so the later move and up events use the
					// same mapping.
					viewLeft = pageview1.getLeft();
					viewTop = pageview1.getTop();
					float touchX = e.getX();
					float touchY = e.getY();
					if (pageView != null) {
						viewScale = pageView.getScale();

						if (ToolName.TEXT == ToolBox.getInstance()
								.getCurrentTool().getName()
								|| ToolName.RECT == ToolBox.getInstance()
										.getCurrentTool().getName()) {
							downX = (int) e.getX();
							downY = (int) e.getY();
						}
						// A shown selection is moved or scaled from the down point just taken.
						if (ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
							if (movingDrawView != null && movingDrawView.getVisibility() == View.VISIBLE) {
								// Resize handle centred on the selection's bottom-right corner in
								// page units: 40dp converted to px, halved, divided by scale, e.g.
								// 80px at scale 2 gives a half-width of 20.
								RectF rectf = new RectF(
										movingDrawView
												.getSelectShapeSize().right - DisplayUtil.convertDIP2PX(40) / 2 / viewScale,
										movingDrawView
												.getSelectShapeSize().bottom - DisplayUtil.convertDIP2PX(40) / 2 / viewScale,
										movingDrawView
												.getSelectShapeSize().right + DisplayUtil.convertDIP2PX(40) / 2 / viewScale,
										movingDrawView
												.getSelectShapeSize().bottom + DisplayUtil.convertDIP2PX(40) / 2 / viewScale);

								// Checked in order: a handle hit starts scaling, a point outside
								// the selection ends edit-move, a point inside starts moving it.
								if (!rectf.isEmpty()
										&& rectf.contains(
												(downX - viewLeft) / viewScale,
												(downY - viewTop) / viewScale)) {
									movingDrawView.setScale(true);
									movingDrawView.touchDown(
											downX,
											downY,
											(downX - viewLeft) / viewScale,
											(downY - viewTop) / viewScale);
								} else if (!movingDrawView.getSelectShapeSize()
										.contains(
												(downX - viewLeft) / viewScale,
												(downY - viewTop) / viewScale)) {
									pageView.endEditMove();

								} else if (movingDrawView.getSelectShapeSize()
										.contains(
												(downX - viewLeft) / viewScale,
												(downY - viewTop) / viewScale)) {
									movingDrawView.touchDown(
											downX,
											downY,
											(downX - viewLeft) / viewScale,
											(downY - viewTop) / viewScale);
								}
							}

						}

					}
					// 页面的绘制图层接收按下的点：控件内坐标和页面坐标
					if (!isMovingShapes() && drawView() != null) {
						drawView().touchDown(touchX - viewLeft, touchY - viewTop,
								(touchX - viewLeft) / viewScale, (touchY - viewTop) / viewScale);
					}
					return true;
				}

				// Big mode only prepares the listener and returns without calling super.onDown.
				if (mMode == Mode.Big) {
					bigerRearListener.readyMove();
					return true;

				}

				// Viewing and other modes notify the page, then let the parent handle the down.
				if (pageView != null) {
					pageView.touchDown();
				}

				return super.onDown(e);
			}
		}
		return true;
	}

	/**
	 * Scans images from last to first, so a later image wins over an earlier overlapping one; only
	 * the first hit is shown.
	 */
	private void findImage(float x, float y) {
		ShapesHistory currentShapes = getCurrentShapes();
		List<MoveImage> imgShapes = currentShapes.getImageShapes();
		for (int i = imgShapes.size() - 1; i >= 0; i--) {
			MoveImage img = imgShapes.get(i);
			if (img.contains(x, y)) {
				combineListener.showMoveView(img);
				break;

			}
		}
	}

	@Override
	public boolean onTouchUp(MotionEvent ev) {
		if (mMode == Mode.SELECT) {
			return true;
		}
		// Any shown overlay is combined onto the page before the up is processed.
		if (combineListener.isShowing()) {
			combineListener.combine();
		}
		MuPDFView pageView = (MuPDFView) getDisplayedView();
		if (mMode == Mode.Drawing && !isScale) {
			float touchX = ev.getX();
			float touchY = ev.getY();
			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName() && movingDrawView != null) {
				movingDrawView.touchUp(touchX, touchY,
						(touchX - viewLeft) / viewScale, (touchY - viewTop)
								/ viewScale);
			}
			if (!isMovingShapes() && drawView() != null) {
				DistinctView drawView = drawView();
				drawView.touchUp(touchX - viewLeft, touchY - viewTop,
						(touchX - viewLeft) / viewScale, (touchY - viewTop) / viewScale);
				// 框选到图形后显示可移动、缩放的选中图层
				if (ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()
						&& !drawView.getSelectShapeSize().isEmpty()) {
					// movingDrawView is taken from the page after readyEditMove, so the next down
					// on the selection can move or scale it.
					pageView.readyEditMove();
					movingDrawView = ((PageView) pageView).getMovingView();
				}
			}

			if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool()
					.getName()) {
				TextTool textTool = (TextTool) ToolBox.getInstance()
						.getCurrentTool();
				// Text box top-left is the minimum of the down and up points, e.g. down (200,300),
				// up (120,350) gives (120,300); size comes from the text tool.
				int boxX = Math.min(downX, (int) ev.getX());
				int boxY = Math.min(downY, (int) ev.getY());
				float[] baseXY = textTool.getXY();

				combineListener.showText(boxX, boxY,
						(int) textTool.getWidth(), (int) textTool.getHeight(),
						baseXY, "");
			} else if (ToolName.TEXT_RECT == ToolBox.getInstance()
					.getCurrentTool().getName()) {
			}

		} else if (mMode == Mode.Big) {
			// Big mode reports the settled top edge when the finger lifts.
			bigerRearListener.endMove(getDisplayedView().getTop());

		}
		isScale = false;
		return true;
	}

	@Override
	protected void onSettle(View view) {
		// No high-quality layer in Big or SELECT mode; the edit flag is true for Viewing/FORM_EDIT
		// and false for other modes.
		if (mMode != Mode.Big && mMode != Mode.SELECT) {
			if (mMode == Mode.Viewing || mMode == Mode.FORM_EDIT)
				((MuPDFView) view).addHq(true);
			else
				((MuPDFView) view).addHq(false);
		}
	}

	@Override
	protected void onUnsettle(View view) {
		((MuPDFView) view).removeHq();
	}

	/**
	 * Stores and publishes the mode; Big calls readyMove on the page, and every other mode calls
	 * endMove. A page must be displayed.
	 */
	public void changeViewModel(Mode mode) {
		mMode = mode;
		MyApplication.setmMode(mMode);
		if (mode == Mode.Big) {
			MuPDFView pageview1 = (MuPDFView) getDisplayedView();
			
			pageview1.readyMove();
		} else if (mode == Mode.Drawing) {
			MuPDFView pageview = (MuPDFView) getDisplayedView();
			pageview.endMove();

		} else {
			MuPDFView pageview = (MuPDFView) getDisplayedView();
			pageview.endMove();
		}

	}

	public void initView() {
		backToInit();
	}

	public void refershView(boolean isSave, boolean bgNeedFlag) {
		MuPDFView pageview = (MuPDFView) getDisplayedView();
		pageview.refershView(isSave, bgNeedFlag);
	}

	/**
	 * Returns whether the undo stack is empty after undoing, so callers can disable undo; false if
	 * no page is shown.
	 */
	public boolean undo() {
		MuPDFView pageview = (MuPDFView) getDisplayedView();
		if (pageview != null) {
			ShapesHistory currentShapes = getCurrentShapes();
			currentShapes.unDo();
			pageview.refershShapes();
			return currentShapes.undoIsEmpty();
		}
		return false;
	}

	public boolean isNeedDeletePageUndo() {
		// 当前页面只有一个图形且该图形是图片时返回true
		MuPDFView pageView = (MuPDFView) getDisplayedView();
		if (pageView != null) {
			ShapesHistory currentShapes = getCurrentShapes();
			if (currentShapes.getShapes().size() == 1){
				if(currentShapes.getShapes().get(0) instanceof MoveImage){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Always returns false.
	 */
	public boolean undoMove() {
		return false;
	}

	/**
	 * Mirrors undo: returns redoIsEmpty after redoing, or false with no page.
	 */
	public boolean reDo() {
		MuPDFView pageview = (MuPDFView) getDisplayedView();
		if (pageview != null) {
			ShapesHistory currentShapes = getCurrentShapes();
			currentShapes.reDo();
			pageview.refershShapes();
			return currentShapes.redoIsEmpty();
		}
		return false;
	}


	public Bitmap[] currentBackgroundBitmap() {
		MuPDFView pageview = (MuPDFView) getDisplayedView();
		return pageview.backgroundBitmap();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Combines a shown overlay unless pinching or, in FORM_EDIT, a tapped component opened its
		// dialog; findComponent runs only in FORM_EDIT.
		if (!isScale
				&& (mMode != Mode.FORM_EDIT || !findComponent(e.getX()
						- getDisplayedView().getLeft(), e.getY()
						- getDisplayedView().getTop()))
				&& combineListener.isShowing()) {
			combineListener.combine();
		}
		return true;

	}

	/**
	 * 
	 * 功能描述: 获取视图图形在原文档上的坐标
	 * 
	 * @param x
	 * @param y
	 * @return 返回数组 float[0] x float[1] y
	 */

	public float[] getSourceXY(float x, float y) {
		// Maps view to page coordinates and also overwrites the shared viewLeft, viewTop and
		// viewScale, e.g. (250,150), left 50, top 30, scale 2 gives (100,60).
		float[] xy = new float[2];
		MuPDFView pageView = null;
		pageView = (MuPDFView) getDisplayedView();
		viewLeft = getDisplayedView().getLeft();
		viewTop = getDisplayedView().getTop();
		viewScale = pageView.getScale();
		xy[0] = (x - viewLeft) / viewScale;
		xy[1] = (y - viewTop) / viewScale;
		return xy;
	}

	public void prepareAddNew() {
	}

	/**
	 * The first component containing the page point opens its dialog and returns true; later
	 * components are not checked.
	 */
	private boolean findComponent(float tempX, float tempY) {
		ShapesHistory currentShapes = getCurrentShapes();
		List<NativeComponent> componentShapes = currentShapes
				.getComponentShapes();
		for (NativeComponent nativeComponent : componentShapes) {
			if (nativeComponent.contains(tempX, tempY)) {
				nativeComponent.showOperateDialog(mContext, this);
				return true;
			}
		}
		return false;

	};

	public void refreshAll() {
		MuPDFView pageview = (MuPDFView) getDisplayedView();
		pageview.refreshAll();

	}

	public void refreshItem(NativeComponent nativeComponent) {
		MuPDFView pageview = (MuPDFView) getDisplayedView();
		pageview.refreshItem(nativeComponent);
	}

	public void showDistanct() {
		if(this.isScale)return;
		MuPDFView pageview = (MuPDFView) getDisplayedView();

	}
	/**
	 * Lets callers check for a page before methods that cast getDisplayedView without a null
	 * check.
	 */
	public boolean  hadDisplayedView() {
		View view= getDisplayedView();
		return view!=null;
	}
	/**
	 * Reads the displayed page's scale; fails if no page is shown.
	 */
	public float getScale() {
		MuPDFView pageview = (MuPDFView) getDisplayedView();
		return pageview.getScale();
	}
}
