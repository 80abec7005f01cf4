/*
 * An EditText that the user can drag around the screen after a long press, but only while the view
 * is not focusable. The long-click listener raises dragFlag, onTouchEvent then moves the view by
 * raw-pointer deltas while keeping it inside a screen rectangle, and on release it converts the
 * pixel displacement by the host's scale and adds it to the float[] x/y pair held as the view's
 * tag. leftX and topY remember where the view was last placed, and onLayout re-applies them after
 * each changed layout so a parent pass does not undo a drag. The tag must be a float array of at
 * least two entries before a drag ends.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

public class EditTextView extends EditText {
    /**
     * Position from the last drag or initLocation; onLayout puts the view back here.
     */
    private int leftX,topY;
    /**
     * Raw screen coordinates of the previous event, so each move applies only the distance since
     * then.
     */
    private float last_x, last_y;
    /**
     * View's left/top at touch down, compared with its final left/top at release to get the total
     * drag distance.
     */
    private float down_x,down_y;
    /**
     * Gates movement in ACTION_MOVE; raised by a long press and lowered at the end of a drag or
     * through setDragFlag.
     */
    private boolean dragFlag;
    /**
     * Raised together with dragFlag and never lowered here, so it records that a drag has ever
     * started.
     */
    private boolean hasDraged;
    /**
     * Allowed area: full display width, display height minus 20dp.
     */
    private RectF screent;
    /**
     * Scratch rectangle for the candidate bounds, reused on every move.
     */
    private RectF mRect;
	public EditTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init();
	}
	
	public EditTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
		
	}
	public EditTextView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		// A drag is accepted only if the whole view would stay inside this rectangle.
		screent = new RectF(0,0,dm.widthPixels,dm.heightPixels-DisplayUtil.convertDIP2PX(20));
		mRect = new RectF();
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A focusable view keeps normal editing behaviour; only a non-focusable one starts
				// a drag. Returning true consumes the long click either way.
				if(!isFocusable()){
					dragFlag = true;
					hasDraged = true;
				}
				return true;
			}
		});
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            last_x = event.getRawX();
            last_y = event.getRawY();
            down_x = getLeft();
            down_y = getTop();
            break;
        case MotionEvent.ACTION_MOVE://拖动
            if(dragFlag){
                float x_ = event.getRawX();//横坐标
                float y_ = event.getRawY();//纵坐标
                float x_off = x_ - last_x;//坐标偏移量
                float y_off = y_ - last_y;
                float left = getLeft() + x_off;
                float top = getTop() + y_off;
                float right = getRight() + x_off;
                float bottom = getBottom() + y_off;
                mRect.set(left, top,right, bottom);
                // Ordinary case: the moved bounds fit, so the view is laid out there and the
                // position is stored for onLayout.
                if(screent.contains(mRect)){
                    leftX = (int) left;
                    topY = (int) top;
                    layout((int) left, (int) top, (int) right, (int) bottom);
                }else if(right-left==screent.right){
                    left = 0;
                    right = screent.right;
                    if(top < 0) top = 0;
                    if(top+getHeight()>screent.bottom) top = screent.bottom - getHeight();
                    leftX = (int) left;
                    topY = (int) top;
                    layout((int) left, (int) top, (int) right, (int) top+getHeight());
                }
                // Updated even when neither branch moved the view, so movement that would leave
                // the screen is dropped rather than built up.
                last_x = (int) event.getRawX();
                last_y = (int) event.getRawY();
            }
            break;
            
        case MotionEvent.ACTION_UP://按拖动距离更新tag中保存的坐标
            // The tag update needs the host's scale, so it runs only when the context implements
            // NativeComponentAddInterf.
            if(dragFlag&&getContext() instanceof NativeComponentAddInterf){
                float[] xy = (float[]) getTag();
                LogUtil.d("EditTextView,ACTION_UP", "getTag,x:"+xy[0]+";y:"+xy[1]);
                // Pixel distance is divided by the scale: moving 60px right at scale 2 adds 30 to
                // xy[0].
                xy[0] = xy[0] + ((getLeft()-down_x) / ((NativeComponentAddInterf)getContext()).getScale());
                xy[1] = xy[1] + ((getTop()-down_y) / ((NativeComponentAddInterf)getContext()).getScale());
                LogUtil.d("EditTextView,ACTION_UP", "getTag,x:"+xy[0]+";y:"+xy[1]);
                setTag(xy);
                setDragFlag(false);
            }
            break;
        default:
            break;
        }
        // Every event still reaches EditText, which is where the long press that starts a drag is
        // detected.
        return super.onTouchEvent(event);
    }
    
    public void setDragFlag(boolean dragFlag) {
        this.dragFlag = dragFlag;
    }
    
    public boolean isHasDraged() {
        return hasDraged;
    }
    
    
    
    /**
     * Stores the position and lays out at it with the current size; requestLayout lets onLayout
     * re-apply it after measuring.
     */
    public void initLocation(int x,int y){
        leftX = x;
        topY = y;
        layout(leftX, topY, leftX+getWidth(), topY+getHeight());
        requestLayout();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-lays the view at the stored position instead of where the parent placed it. If the
        // right edge at that position overshoots the screen, leftX moves left by the overshoot:
        // right 1100 on a 1080px screen gives leftX -= 20. The inner layout() reports unchanged
        // bounds, so it settles after one extra pass.
        if(changed){
            if(leftX+getWidth()>screent.right){
                leftX = (int)screent.right-getWidth();
            }
            layout(leftX, topY, leftX+getWidth(), topY+getHeight());
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
