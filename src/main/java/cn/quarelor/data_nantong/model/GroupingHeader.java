package cn.quarelor.data_nantong.model;

/**
 * 分组header
 */
public class GroupingHeader {
}
