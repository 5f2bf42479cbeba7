package com.peldavan.client.sdk.core.interf;

/**
 * BaseActivity界面修改接口
 *
 */
public interface UIInterface {
	
	/**
	 * String 页面标题
	 * */
	void SetTitle(String title);
	
	/**显示返回按钮*/
	void ShowBackButton();
	
	/**隐藏返回按钮*/
	void HideBackButton();

}
