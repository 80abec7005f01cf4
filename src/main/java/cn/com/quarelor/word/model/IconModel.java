/*
 * Empty serializable base for items shown in the file icon list.
 */
package cn.com.quarelor.word.model;

import java.io.Serializable;

/**
 * 文件图标列表项的基类
 */
public class IconModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
