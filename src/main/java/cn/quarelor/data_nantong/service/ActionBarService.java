/*
 * Fills a custom action bar view from an attached ActionBarConfigurer and turns taps on it into
 * local broadcasts. A screen calls attach with its configurer, which synchronously broadcasts
 * ACTION_BAR_UPDATE so the owner of the bar can call configureActionBar with its view.
 * configureActionBar reads the configurer to set up three areas: a text button or an image on the
 * left, a text button and an image on the right, and the title. Each tap is sent back through
 * LocalBroadcastManager as one of the click actions.
 */
package cn.quarelor.data_nantong.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quarelor.data_nantong.fragment.ActionBarConfigurer;
import cn.quarelor.data_yancheng.R;

public class ActionBarService {
    public static final String ACTION_BAR_BACK_CLICK = "com.tang.android.service.action_bar_back_clicked";//返回键点击
    public static final String ACTION_BAR_LEFT_CLICK = "com.tang.android.service.action_bar_left_clicked";//左边键点击
    public static final String ACTION_BAR_RIGHT_CLICK = "com.tang.android.service.action_bar_right_clicked";//右边键点击
    public static final String ACTION_BAR_SERVICE = "com.tang.android.service.actionBarService";
    public static final String ACTION_BAR_UPDATE = "com.tang.android.service.action_bar_updated";//更新
    public static final String ACTION_BAR_CLICK = "com.tang.android.service.action_bar_clicked";//标题栏点击
    public static final String ACTION_BAR_CUSTOM_CLICK = "com.tang.android.service.action_bar_custom_clicked";
    public static final String ACTION_SET_VIEW = "setView";//设置自定义view
    private ActionBarConfigurer mConfigurer;
    private Context mContext;
    private View mView;

    public ActionBarService(Context context) {
        mContext = context;
    }

    /**
     * sendBroadcastSync runs every matching receiver on the calling thread before returning, so
     * receivers have finished by the time attach returns.
     */
    private void actionBarChanged() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(new Intent(ACTION_BAR_UPDATE));
    }

    /**
     * Throws IllegalStateException when the application context returns no object for
     * ACTION_BAR_SERVICE, so the application must supply one under that name.
     */
    public static ActionBarService getInstance(Context context) {
        ActionBarService actionBarService = (ActionBarService) context
                .getApplicationContext().getSystemService(ACTION_BAR_SERVICE);
        if (actionBarService == null)
            throw new IllegalStateException("ActionBarService not available");
        else
            return actionBarService;
    }

    /**
     * Must come before configureActionBar, which dereferences mConfigurer without a null check.
     */
    public void attach(ActionBarConfigurer configurer) {
        mConfigurer = configurer;
        actionBarChanged();
    }

    public void configureActionBar(View view) {
        // Kept so the click listeners below use the context of the most recently configured view.
        mView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(mView.getContext())
                        .sendBroadcastSync(new Intent(ACTION_BAR_CLICK));
            }
        });
        FrameLayout leftLayout = (FrameLayout) view
                .findViewById(R.id.bar_left);
        // A left drawable id of 0 hides the whole left area, whatever the left text is.
        if (mConfigurer.getLeftDrawableId() != 0) {
            leftLayout.setVisibility(View.VISIBLE);
            Button backView = (Button) view
                    .findViewById(R.id.action_bar_button_left);
            ImageButton imgView = (ImageButton) view.findViewById(R.id.img);

            // With left text, the drawable becomes the text button's background; without it, the
            // drawable goes on the image button instead, and the unused one is made invisible.
            if(!TextUtils.isEmpty(mConfigurer.getLeftText())){
                backView.setVisibility(View.VISIBLE);
                imgView.setVisibility(View.INVISIBLE);
                backView.setBackgroundResource(mConfigurer.getLeftDrawableId());
                // Both branches send ACTION_BAR_BACK_CLICK, so the text button reports a back
                // click whether or not its background is the arrow_left drawable.
                if (mConfigurer.getLeftDrawableId() == R.drawable.arrow_left) {//返回键
                    backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocalBroadcastManager.getInstance(mView.getContext())
                                    .sendBroadcastSync(new Intent(ACTION_BAR_BACK_CLICK));
                        }
                    });
                } else {//自定义按钮
                    backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocalBroadcastManager.getInstance(mView.getContext())
                                    .sendBroadcastSync(new Intent(ACTION_BAR_BACK_CLICK));
                        }
                    });
                }
                backView.setText(mConfigurer.getLeftText());
            }else{
                imgView.setBackgroundResource(mConfigurer.getLeftDrawableId());
                backView.setVisibility(View.INVISIBLE);
                imgView.setVisibility(View.VISIBLE);
                // Only the image-only left variant reports ACTION_BAR_LEFT_CLICK.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocalBroadcastManager.getInstance(mView.getContext())
                                .sendBroadcastSync(new Intent(ACTION_BAR_LEFT_CLICK));
                    }
                });
            }

        } else {
            leftLayout.setVisibility(View.INVISIBLE);
        }
        Button rightButton = (Button) view
                .findViewById(R.id.action_bar_button_right);
        rightButton.setBackgroundResource(R.drawable.btn_top);
        ImageView rightImageView = (ImageView) view
                .findViewById(R.id.action_bar_iv_right);
        // Set before the id is checked, so an id of 0 is still passed to setImageResource;
        // visibility is decided afterwards.
        rightImageView.setImageResource(mConfigurer.getRightDrawableId());
        // Text and image visibility are decided independently, so both, one or neither right
        // element may show; either one sends ACTION_BAR_RIGHT_CLICK.
        if (!TextUtils.isEmpty(mConfigurer.getRightText())) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(true);
            rightButton.setText(mConfigurer.getRightText());
        } else {
            rightButton.setVisibility(View.INVISIBLE);
            rightButton.setClickable(false);
        }
        if (mConfigurer.getRightDrawableId() != 0) {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setClickable(true);
        } else {
            rightImageView.setVisibility(View.INVISIBLE);
            rightImageView.setClickable(false);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(mView.getContext())
                        .sendBroadcastSync(new Intent(ACTION_BAR_RIGHT_CLICK));
            }
        });
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(mView.getContext())
                        .sendBroadcastSync(new Intent(ACTION_BAR_RIGHT_CLICK));
            }
        });
        TextView titleView = (TextView) view
                .findViewById(R.id.action_bar_textview_title);
        titleView.setText(mConfigurer.getTitle());
    }
}
