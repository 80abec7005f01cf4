/*
 * Builds one styled Dialog from the alert_dialog layout. Every setter finds a view in that same
 * dialog, fills it and makes it visible, then returns the builder so calls can be chained. create
 * returns the same dialog that the setters changed. The edit-view setters instead return the
 * EditText, so the caller can read the input later, and showLoginLayout is what makes those fields
 * visible.
 */
package cn.quarelor.data_nantong.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quarelor.data_yancheng.R;

/**
 * 统一样式的对话框：标题、消息、等待动画、列表项、登录输入框和按钮
 */
public class TwDialogBuilder {

    private final Context mContext;
    /**
     * Created in the constructor and changed in place by every setter.
     */
    private final Dialog mDialog;

    public TwDialogBuilder(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.IgDialog);
        mDialog.setContentView(R.layout.alert_dialog);
    }

    public TwDialogBuilder setTitle(int resId) {
        // Resource ids are turned into text here, so both overloads display the same way.
        return setTitle(mContext.getString(resId));
    }

    public TwDialogBuilder setTitle(String title) {
        ((TextView) mDialog.findViewById(R.id.alertTitle)).setText(title);
        return this;
    }

    public TwDialogBuilder setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public TwDialogBuilder setMessage(String message) {
        TextView view = (TextView) mDialog.findViewById(R.id.message);
        view.setText(message);
        // The message view is made visible only when a message is set.
        view.setVisibility(View.VISIBLE);
        return this;
    }

    /** 显示旋转的等待动画 */
    public TwDialogBuilder setRotate() {
        ImageView spinner = (ImageView) mDialog.findViewById(R.id.image);
        spinner.setVisibility(View.VISIBLE);
        // The rotation starts as soon as it is set, before the dialog is shown.
        spinner.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotate_spinner));
        return this;
    }

    public TwDialogBuilder setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
        return this;
    }

    public TwDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        bindButton(resId, listener, R.id.button1, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public TwDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        bindButton(resId, listener, R.id.button2, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    /**
     * Both buttons go through here; which is passed to the listener as BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    private void bindButton(int resId, final DialogInterface.OnClickListener listener, int btnId,
                            final int which) {
        Button button = (Button) mDialog.findViewById(btnId);
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed and makes the button only close the dialog.
                if (listener != null) {
                    listener.onClick(mDialog, which);
                }
                // Runs after the listener, so the listener still sees the dialog open.
                mDialog.dismiss();
            }
        });
    }

    /** 列表项，点击后关闭对话框 */
    public TwDialogBuilder setItems(String[] items, final DialogInterface.OnClickListener listener) {
        ListView list = (ListView) mDialog.findViewById(R.id.listView);
        list.setVisibility(View.VISIBLE);
        // Each string is one row in the standard one-line layout.
        list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets the row position as which. Unlike the buttons, this path has
                // no null check, so a listener is required.
                listener.onClick(mDialog, position);
                mDialog.dismiss();
            }
        });
        return this;
    }

    public EditText setUserNameEditView(String hint, String text) {
        return setEditView(R.id.username, hint, text);
    }

    public EditText setPasswdEditView(String hint, String text) {
        return setEditView(R.id.password, hint, text);
    }

    /**
     * The field is returned so the caller can read what the user typed after the dialog closes.
     */
    private EditText setEditView(int id, String hint, String text) {
        EditText edit = (EditText) mDialog.findViewById(id);
        edit.setHint(hint);
        edit.setText(text);
        return edit;
    }

    public TwDialogBuilder showLoginLayout() {
        // The username and password fields are visible only after this call.
        mDialog.findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        return this;
    }

    public Dialog create() {
        // Returns the same dialog every time, and showing it is left to the caller.
        return mDialog;
    }
}
