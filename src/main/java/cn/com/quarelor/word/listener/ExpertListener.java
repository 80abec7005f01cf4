/*
 * Receives the path of the exported file once the export ends.
 */
package cn.com.quarelor.word.listener;

/**
 * 导出完成后的回调
 */
public interface ExpertListener {
    void back(String path);
}
