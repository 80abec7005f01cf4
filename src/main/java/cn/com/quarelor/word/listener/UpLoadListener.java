/*
 * Single callback invoked after an upload completes successfully.
 */
package cn.com.quarelor.word.listener;

/**
 * 上传成功的回调
 */
public interface UpLoadListener {
    void onSuccess();
}
