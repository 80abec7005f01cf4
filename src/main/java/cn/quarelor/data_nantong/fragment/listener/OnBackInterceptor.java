package cn.quarelor.data_nantong.fragment.listener;

/**
 * 拦截Fragment的返回事件
 *
 */
public interface OnBackInterceptor
{
	/**
	 * 将返回事件传递到Fragment
	 */
	void onBackHandler();
}
