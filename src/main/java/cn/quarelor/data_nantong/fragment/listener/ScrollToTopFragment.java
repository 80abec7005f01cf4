/*
 * Declares one callback telling an implementer to scroll its list back to the top.
 */
package cn.quarelor.data_nantong.fragment.listener;

/**
 * listview的状态监听，listView滚动到顶部
 */
public interface ScrollToTopFragment
{
	public void scrollToTop();
}
