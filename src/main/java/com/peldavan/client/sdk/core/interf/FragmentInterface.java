package com.peldavan.client.sdk.core.interf;

import com.peldavan.client.sdk.core.base.BaseFragment;

/**
 * fragment页面底层交互接口
 *
 */
public interface FragmentInterface {
	
	/**
	 * 跳转到下一个主Fragment页面
	 * @param fragment
	 * @param addToBackStack  是否保留页面堆栈
	 */
	void startFragment(BaseFragment fragment,boolean addToBackStack);
	
	/**
	 * 结束mainfragment,返回到调用fragment
	 */
	void finishFragment();
	
	/**
	 * 返回到指定fragment
	 * @param fragment
	 */
	void backToFragment(BaseFragment fragment);
	
}
