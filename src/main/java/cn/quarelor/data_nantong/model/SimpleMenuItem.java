/*
 * Holds one row of the settings list. stringId and title are fixed by the constructor and cannot
 * change afterwards. bitmap and subject can be set later, and every other field starts null.
 */
package cn.quarelor.data_nantong.model;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 设置列表的一项：文字(资源id或标题)、图标、右侧标记和说明
 */
public class SimpleMenuItem {

    private final int stringId;
    private final String title;
    private Bitmap bitmap;
    private String mark;
    private String subject;
    private View.OnClickListener subjectListener;

    /**
     * Both values are stored as given and neither is checked, so a caller can pass 0 or null for
     * whichever source it does not use.
     */
    public SimpleMenuItem(int stringId, String title) {
        this.stringId = stringId;
        this.title = title;
    }

    public int getStringId() {
        return stringId;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getMark() {
        return mark;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public View.OnClickListener getSubjectListener() {
        return subjectListener;
    }
}
