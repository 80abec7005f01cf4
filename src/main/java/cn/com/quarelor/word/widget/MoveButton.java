/*
 * A RelativeLayout used as a floating menu button: dragging its inner button (R.id.button1) moves
 * the whole layout around the screen, and a tap toggles a menu of bound ImageButtons. The class is
 * its own gesture listener; only onSingleTapUp acts, calling onClick, which flips isMenuOpened,
 * calls BarListener.showBar and runs the rotate animations. init must be called after the children
 * exist, and barListener must be set before a tap. leftX/topY hold the layout's position, which
 * onLayout re-applies after each changed layout so a parent pass does not move it back; the items
 * are only shown, hidden and spun here, never positioned.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.BarListener;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;

public class MoveButton extends RelativeLayout implements GestureDetector.OnGestureListener {
    private ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
    private BarListener barListener;
    private Button button;
    private boolean isMenuOpened = false;
    private final GestureDetector mGestureDetector;
    private Context context;
    /**
     * Position of this whole layout on screen, re-applied in onLayout.
     */
    private int leftX,topY;
    /**
     * Raw coordinates of the previous touch event, so each move adds only the newest distance.
     */
    private float last_x, last_y;
    private static final int duration = 100;
    private static final int sub_duration = 200;
    private static final int sub_select_duration = 200;
    /**
     * The layout must stay fully inside the display rectangle when dragged.
     */
    private RectF screent;
    /**
     * Scratch rectangle for candidate bounds, reused on each move.
     */
    private RectF mRect;
    
    public MoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mGestureDetector = new GestureDetector(this);
    }
    
    
    public MoveButton(Context context) {
        super(context);
        this.context = context;
        mGestureDetector = new GestureDetector(this);
    }

    
    public void setBarListener(BarListener barListener) {
        this.barListener = barListener;
    }
    
    public void init() {
        //1.Menu Button 
        button = (Button) findViewById(R.id.button1);
        DisplayMetrics dm = MyApplication.getDispalyMetrics();
        // Starts 42dp from the right edge and 42dp from the top.
        leftX = dm.widthPixels-DisplayUtil.convertDIP2PX(42);
        topY = DisplayUtil.convertDIP2PX(42);
        screent = new RectF(0, 0, dm.widthPixels, dm.heightPixels);
        mRect = new RectF();
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event before the drag code, so taps and drags come from
                // the same stream.
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    last_x = event.getRawX();
                    last_y = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE://拖动
                    float x_ = event.getRawX();//横坐标
                    float y_ = event.getRawY();//纵坐标
                    float x_off = x_ - last_x;//坐标偏移量
                    float y_off = y_ - last_y;
                    // Uses this layout's own bounds, not the button's, so the whole layout moves
                    // with the finger.
                    float left = getLeft() + x_off;
                    float top = getTop() + y_off;
                    float right = getRight() + x_off;
                    float bottom = getBottom() + y_off;
                    mRect.set(left, top,right, bottom);
                    // Moves only when the new bounds lie fully inside the display.
                    if(screent.contains(mRect)){
                        leftX = (int) left;
                        topY = (int) top;
                        MoveButton.this.layout((int) left, (int) top, (int) right, (int) bottom);
                    }else if(right-left==screent.right){
                        left = 0;
                        right = screent.right;
                        if(top < 0) top = 0;
                        if(top+getHeight()>screent.bottom) top = screent.bottom - getHeight();
                        leftX = (int) left;
                        topY = (int) top;
                        MoveButton.this.layout((int) left, (int) top, (int) right, (int) top+getHeight());
                    }
                    // Updated even when nothing moved, so movement past the edge is dropped rather
                    // than built up.
                    last_x = (int) event.getRawX();
                    last_y = (int) event.getRawY();
                    break;
                default:
                    break;
                }
                // Consumes every event so the whole gesture keeps coming here.
                return true;
            }
        });
        
    }
    
    

    /** 清除所有itembutton*/
    public void clearBind(){
        // Drops the references only; the item views keep their current visibility.
        buttons.clear();
        // Rotates the button back if the menu was open.
        if(isMenuOpened){
            isMenuOpened = false;
            Animation mShowAnimation = new RotateAnimation(-45, 0, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            
            mShowAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
                    android.R.anim.anticipate_overshoot_interpolator));
            mShowAnimation.setFillAfter(true);
            mShowAnimation.setDuration(sub_duration);
            button.startAnimation(mShowAnimation);
        }
        
    }
    
    /** 能多次绑定 添加ItemButton*/
    public void bindButtons(ImageButton... button) {
        // Appends to the items already bound; can be called several times.
        for(ImageButton b:button){
            buttons.add(b);
        }
    }
    /** 主界面点击一个选项*/
    public void itemClicked() {
        for(int i=0;i<buttons.size();i++){
            ImageButton imgBtn = buttons.get(i);
            imgBtn.setVisibility(View.GONE);
        }
        if(isMenuOpened){
            isMenuOpened = false;
            Animation mShowAnimation = new RotateAnimation(-45, 0, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            
            mShowAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
                    android.R.anim.anticipate_overshoot_interpolator));
            mShowAnimation.setFillAfter(true);
            mShowAnimation.setDuration(sub_duration);
            button.startAnimation(mShowAnimation);
        }
    }
    
    /**
     * Opening shows the item and spins it; closing hides it with GONE and starts an empty set, so
     * nothing visible plays.
     */
    private void startSubButtonAnimation(int index, boolean open) {
        ImageButton view = buttons.get(index);
        AnimationSet mAnimationSet = new AnimationSet(false);
        Animation mRotateAnimation = new RotateAnimation(0, 360, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(sub_select_duration);
        // One repeat plays the 200ms spin twice.
        mRotateAnimation.setRepeatCount(1);
        mRotateAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
                android.R.anim.accelerate_interpolator));
        if(open){
            view.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(mRotateAnimation);
        }else{
            view.setVisibility(View.GONE);
        }
        view.startAnimation(mAnimationSet);

        
    }
    
    /**
     * The button turns 45 degrees to open and back to 0 to close, holding the end angle through
     * fillAfter, then each item is shown or hidden.
     */
    private void startMenuAnimation(boolean open) {
        Animation mShowAnimation;
        if (open) {
            mShowAnimation = new RotateAnimation(0, 45, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        else {
            mShowAnimation = new RotateAnimation(-45, 0, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        mShowAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
                android.R.anim.anticipate_overshoot_interpolator));
        mShowAnimation.setFillAfter(true);
        mShowAnimation.setDuration(duration);
        button.startAnimation(mShowAnimation);
        for (int i = 0; i < buttons.size(); i++) {
            startSubButtonAnimation(i, open);
        }
    }

    /**
     * Flips the state, tells the listener, then animates the button and items.
     */
    public void onClick() {
        if (!isMenuOpened) isMenuOpened = true;
        else isMenuOpened = false;
        barListener.showBar(isMenuOpened);
        startMenuAnimation(isMenuOpened);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
        
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
        
    }

    /**
     * Any tap that does not move past the touch slop counts, so a drag never toggles the menu.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        onClick();
        
        return true;
    }
    
    @Override
    protected void onLayout(boolean changed, 
            int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only when the bounds changed; the inner layout call keeps the same bounds, so the next
        // pass does nothing and this settles.
        if(changed) layout(leftX, topY, leftX+getWidth(), topY+getHeight());
    }
}
