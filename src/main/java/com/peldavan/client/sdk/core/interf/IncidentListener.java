package com.peldavan.client.sdk.core.interf;

import com.peldavan.client.sdk.core.entity.ActionItem;

/**
 * 页面菜单回调接口
 */
public interface IncidentListener {
	/**
	 * 菜单点击回调方法
	 * @param action
	 */
	void onItemClick(ActionItem action);
	
	/**
	 * 刷新页面
	 * @param isVisible
	 */
	void onRefreshView(boolean isVisible);
}
