/*
 * Declares an empty class with no fields or methods.
 */
package cn.quarelor.data_nantong.fragment;

public class MyShareFragment {
}
