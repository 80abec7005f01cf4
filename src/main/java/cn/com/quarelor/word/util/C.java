/*
 * Two static text fields that any class can read or replace.
 */
package cn.com.quarelor.word.util;

/**
 * 当前文档的 true 信息和表单(JSON 文本)
 */
public class C {

    public static String trueJson;
    public static String trueform;
}
