package cn.com.quarelor.word.model;

/**
 * 新增的空白页
 */
public class Page {
}
