/*
 * Receives the new page number after the user turns a page.
 */
package cn.com.quarelor.word.listener;

/**
 * 翻页监听：页码从1开始
 */
public interface PageChangeListener {
    void change(int page);
}
