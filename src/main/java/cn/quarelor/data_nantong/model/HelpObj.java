/*
 * Holds one help-page entry: an int id for its picture and the caption text shown with it, both
 * set after construction.
 */
package cn.quarelor.data_nantong.model;

/**
 * 帮助页的一项：图片和说明
 */
public class HelpObj {

    private int imageId;
    private String desc;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
