/*
 * A FrameLayout holding a draggable menu button (R.id.button1) and a list of ImageButton items
 * that spread out from it when the button is tapped. init must run after the children exist: it
 * finds the button, puts it near the top-right corner and installs a touch listener that feeds a
 * GestureDetector (a confirmed single tap toggles the menu) while also dragging the button inside
 * this layout. When a drag ends, compute picks ROUND or VERTICAL placement from the room around
 * the button, and open items are placed again. Each item's placed position goes into
 * subLeft/subTop and is re-applied in onLayout together with leftX/topY, so relayouts keep
 * everything where it was put; item clicks go to BarListener.onToolBarClick and menu toggles to
 * showBar.
 */
package cn.com.quarelor.word.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.listener.BarListener;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;

/**轮盘按钮效果  可展开式可拖动的悬浮按钮*/
public class EnhanceMoveButton extends FrameLayout implements View.OnClickListener{
    /**
     * Menu items; an item's index sets its angle or slot when placed.
     */
    private ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
    private BarListener barListener;
    private Button button;
    private boolean isMenuOpened = false;
    private final GestureDetector mGestureDetector;
    private Context context;
    /**
     * Offset of each item from the button's top-left in the current mode; always sized to buttons.
     */
    private float[] endX,endY;
    /**
     * Button position inside this layout, applied in onLayout.
     */
    private int leftX,topY;
    private float last_x, last_y;
    private static final int duration = 100;
    private static final int sub_duration = 200;
    private static final int sub_select_duration = 200;
    /**
     * ROUND mode divides this full turn evenly among the items.
     */
    private double endAngle = 2.0f * Math.PI; 
    public static final int ROUND=0;
    public static final int VERTICAL=1;
    /**
     * Placement mode, recomputed by compute at the end of each drag.
     */
    private int MODE = VERTICAL;
    /**
     * space is the distance unit in pixels (7dp): the ROUND radius is 6 units, the VERTICAL step 5
     * units.
     */
    private int space,resetSpace;
    /**
     * Last position each item was placed at while opening, re-applied in onLayout.
     */
    private int subTop[],subLeft[];
    
    public EnhanceMoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mGestureDetector = new GestureDetector(new simpleOnGestureListener());
    }
    
    public EnhanceMoveButton(Context context) {
        super(context);
        this.context = context;
        mGestureDetector = new GestureDetector(new simpleOnGestureListener());
    }
    
    
    
    /**
     * onLayout uses button, so init has to run before the first layout pass.
     */
    public void init() {
        space = DisplayUtil.convertDIP2PX(7);
        resetSpace = DisplayUtil.convertDIP2PX(5);
        //1.Menu Button 
        setEnabled(false);
        button = (Button) findViewById(R.id.button1);
        // The same 40dp value sets the top and the distance of the left edge from the right of the
        // display, starting the button near the top-right corner.
        topY = DisplayUtil.convertDIP2PX(40);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        mWm.getDefaultDisplay().getMetrics(dm);
        leftX = dm.widthPixels-topY;
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so tap detection and dragging run on the
                // same stream.
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    last_x = event.getRawX();
                    last_y = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE://拖动
                    float x_ = event.getRawX();//横坐标
                    float y_ = event.getRawY();//纵坐标
                    float x_off = x_ - last_x;
                    float y_off = y_ - last_y;
                    float left = button.getLeft() + x_off;
                    float top = button.getTop() + y_off;
                    float right = button.getRight() + x_off;
                    float bottom = button.getBottom() + y_off;
                    // Only the final else moves the button. When any edge test matches, this event
                    // leaves the button and last_x/last_y unchanged.
                    // The button's edges are in this layout's own coordinates, so they are
                    // checked against 0 and its size.
                    if(right>getWidth()) break;
                    else if(left<0) left = 0;
                    else if(top<0) top = 0;
                    else if(bottom>getHeight()) bottom = getHeight();
                    else{
                        leftX = (int) left;
                        topY = (int) top;
                            button.layout((int) left, (int) top, (int) right, (int) bottom);
                            last_x = (int) event.getRawX();
                            last_y = (int) event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP://判断位置
                    // The mode follows the button's final position.
                    MODE = compute();
                    // Items already shown are placed again around the new position and mode.
                    if(isMenuOpened){
                        for(int i=0;i<buttons.size();i++){
                            startSubButtonAnimation(i, true);
                        }
                    }
                    break;
                default:
                    break;
                }
                // Consumes every event so the whole gesture keeps coming to this listener.
                return true;
            }
        });
        
    }
    /**
     * ROUND only if a circle of radius 6*space around the button's centre fits inside this layout:
     * with space 14px the radius is 84, so a centre at x 50 gives VERTICAL.
     */
    private int compute() {
        int x = button.getLeft() + button.getWidth()/2;
        int y = button.getTop() + button.getHeight()/2;
        if(x-space*6>0&&y-space*6>=0&&getHeight()>=space*6+y&&getWidth()>=space*6+x)
            return ROUND;
        else
            return VERTICAL;
    }
    
    public void setBarListener(BarListener barListener) {
        this.barListener = barListener;
    }
    

    /** 清除所有itembutton*/
    public void clearBind(){
        // Drops only the references; the sub-button views stay attached, hidden.
        for (ImageButton b : buttons) {
            b.setVisibility(View.INVISIBLE);
        }
        // Later toggles then act on no items until new ones are bound.
        buttons.clear();
        // Rotates the button back to its closed angle if the menu was open.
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
        for(ImageButton b:button){
            buttons.add(b);
        }
       // Resized to the new count, which resets all stored end offsets and positions to zero.
       endX = new float[buttons.size()];
       endY = new float[buttons.size()];
       subLeft = new int[buttons.size()];
       subTop = new int[buttons.size()];
    }
    
    /**
     * Builds an item and adds it later through post, so the button's current position is known
     * when the item is centred on it.
     */
    public void addSubBtnDefault(int drawable_id,int width,int height,final int id) {
        final ImageButton btn = new ImageButton(context);
        btn.setId(id);
        btn.setBackgroundResource(drawable_id);
        btn.setOnClickListener(this);
        final FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(width, height);
        btnParams.gravity = Gravity.TOP;
        btn.setLayoutParams(btnParams);
        post(new Runnable() {
            @Override
            public void run() {
                addView(btn);//view绘制前定位
                int btnWidth = btn.getLayoutParams().width;
                int btnHeight = btn.getLayoutParams().height;
                // A negative width means MATCH_PARENT or WRAP_CONTENT, so the real size is only
                // known after the item is measured; centring waits for one more post.
                if(btnWidth<0){
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            int btnWidth = btn.getWidth();
                            int btnHeight = btn.getHeight();
                            btnParams.leftMargin = button.getLeft()+(button.getWidth()/2)-btnWidth/2;
                            btnParams.topMargin = button.getTop()+(button.getHeight()/2)-btnHeight/2;
                            btn.setLayoutParams(btnParams);
                        }
                    });
                }else{
                    btnParams.leftMargin = button.getLeft()+(button.getWidth()/2)-btnWidth/2;
                    btnParams.topMargin = button.getTop()+(button.getHeight()/2)-btnHeight/2;
                    btn.setLayoutParams(btnParams);
                }
                // Items stay hidden until the menu opens.
                btn.setVisibility(View.INVISIBLE);
                buttons.add(btn);
                // The arrays are rebuilt to the new count, which also zeroes the stored positions
                // of earlier items.
                endX = new float[buttons.size()];
                endY = new float[buttons.size()];
                subLeft = new int[buttons.size()];
                subTop = new int[buttons.size()];
                // Raises the items in reverse order and then the button, so the button draws above
                // all items.
                for(int i=buttons.size()-1;i>=0;i--){
                    buttons.get(i).bringToFront();
                }
                button.bringToFront();
            }
        });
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
    @SuppressLint("FloatMath")
    private void startSubButtonAnimation(int index, boolean open) {
        ImageButton view = buttons.get(index);
        
        //基于Button position的偏移计算
        //轮盘模式按圆的参数方程排布, 竖直模式按上下排列
        switch (MODE) {
        case ROUND:
            // Angle is 2π·index/count; with 4 items, index 1 is at π/2, giving endX 0 and endY
            // -6*space, straight above since y grows downward.
            endX[index] = space * 6 * FloatMath.cos((float) (endAngle * index / buttons.size()));
            endY[index] = -space * 6 * FloatMath.sin((float) (endAngle * index / buttons.size()));
            break;
        case VERTICAL:
            // Items that fit above the button in 5*space steps go up, the rest go down: space 14
            // and topY 200 give 2 above (-70, -140), then index 2 at +84 and index 3 at +154.
            int topDelyCount = topY / (5*space);
            int x = (button.getWidth()-45)/2;
            if(index<topDelyCount){
                endX[index] = x;
                endY[index] = -( (index+1)*5*space);
            }else{
                endX[index] = x;
                endY[index] = ((index-(topDelyCount-1))*5*space+space);
            }
            break;
        default:
            break;
        }
        Animation mRotateAnimation = new RotateAnimation(0, 360, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(sub_select_duration);
        mRotateAnimation.setRepeatCount(0);
        if(open){
            view.setVisibility(View.VISIBLE);
            /*resetView*/
            int oriLeft = view.getLeft();
            int oriTop = view.getTop();
            view.offsetLeftAndRight(-oriLeft);
            view.offsetTopAndBottom(-oriTop);
            /*end*/
            int left = leftX + (int) endX[index];
            int top = topY + (int) endY[index];
            view.offsetLeftAndRight(left);
            view.offsetTopAndBottom(top);
            // Stored after moving so a later layout pass does not put the item back.
            subLeft[index] = view.getLeft();
            subTop[index] = view.getTop();
            view.startAnimation(mRotateAnimation);
        }else{
            // Closing only hides the item; its stored position stays.
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * The button turns 45 degrees to open and back to 0 to close; fillAfter keeps the end angle
     * after the animation.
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
     * Flips the state, tells the listener, then animates; barListener must be set before the first
     * tap.
     */
    public void onClick() {
        if (!isMenuOpened) isMenuOpened = true;
        else isMenuOpened = false;
        barListener.showBar(isMenuOpened);
        startMenuAnimation(isMenuOpened);
    }

    /**
     * Waits until the tap cannot become a double tap before toggling.
     */
    private class simpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onClick();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        barListener.onToolBarClick(v);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after FrameLayout's own placement to put the button and items back at the stored
        // positions.
        button.layout(leftX, topY, leftX+button.getWidth(), topY+button.getHeight());
        // An item never opened since the arrays were last rebuilt has position 0,0 and is laid out
        // at this layout's top-left.
        for(int i=0;i<buttons.size();i++) {
            ImageButton imgBtn = buttons.get(i);
            imgBtn.layout(subLeft[i], subTop[i],subLeft[i]+imgBtn.getWidth() , subTop[i]+imgBtn.getHeight());
        }
    }
}
