package com.peldavan.client.sdk.framework.intf;

import android.view.View;

import com.peldavan.client.sdk.framework.pullrefresh.PullToRefreshBase;

/**
 * An Interface used to listen for Refresh events.
 *
 */
public interface OnRefreshListener<V extends View> {
	/**
	 * Called for a pull-down gesture; the matching pull-up event goes to onPullUpToRefresh.
	 */
	public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

	public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
}
