package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

/**
 * 页面图片的持有者，可在重绘时替换或释放
 */
public class BitmapHolder {

    private Bitmap bm;

    public synchronized Bitmap getBm() {
        return bm;
    }

    public synchronized void setBm(Bitmap bm) {
        this.bm = bm;
    }

    public synchronized void drop() {
        bm = null;
    }
}
