/*
 * Plain holder for one int resource id, set after construction.
 */
package cn.com.quarelor.word.model;

/**
 * 录音菜单项：文字资源id
 */
public class RecordModel {

    private int stringId;

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }
}
