/*
 * Main screen whose whole view is a CSIIWebView opening the url passed in the fragment parameters,
 * with the native cache switched on before loadUrl is called.
 */
package com.action.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.base.BaseFragment;
import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.framework.web.CSIIWebView;

/**
 * 主界面（Main_Home）：CSIIWebView打开参数中的首页地址，资源优先取本地缓存包。
 */
public class HomeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CSIIWebView webView = new CSIIWebView(getActivity());
		webView.setNativeCacheSwitch(true);
		webView.loadUrl(getParams());
		return webView;
	}

	/**
	 * This screen takes no notices; each one is ignored.
	 */
	@Override
	public void noticeReceiver(BaseActivity ctx, String cmd, String param, ObserverCallback callback) {
	}
}
