/*
 * Single callback fired when an image is to be added.
 */
package cn.com.quarelor.word.listener;

/**
 * 添加图片的回调
 */
public interface MoveImageInitListener {
    void addInitMoveImage();
}
