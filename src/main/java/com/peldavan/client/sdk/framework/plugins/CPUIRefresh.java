/*
 * Lets web pages hide or show the back button and set the title. Each method picks a UIInterface
 * target, calls one method on it, then answers the page's callback with an empty string. When no
 * target is found, nothing is called and no callback fires.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.app.Activity;

import com.peldavan.client.sdk.core.interf.UIInterface;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

/**
 * UI刷新扩展类
 */
public class CPUIRefresh extends CSIIPlugin {
	private final static String TAG = "CPUIRefresh";

	/**
	 * 隐藏后退键
	 * 
	 * @param entity
	 */
	public void HideBackButton(PluginEntity entity){
		UIInterface uiIntf = null;
		if(isUIInterface(entity.getActivity())){
			uiIntf = (UIInterface) entity.getActivity();
		}
		// The WebView's own UIInterface, when set, overrides the activity chosen above, so the
		// WebView-level handler wins whenever both exist.
		if(entity.getWebView().getUiInterface() != null){
			uiIntf = entity.getWebView().getUiInterface();
		}
		if(uiIntf != null){
			uiIntf.HideBackButton();
			if (entity.getCallback() != null) {
				entity.getCallback().callback("");
			}
		}
	}

	/**
	 * 显示后退键
	 * 
	 * @param entity
	 */
	public void ShowBackButton(PluginEntity entity){
		UIInterface uiIntf = null;
		if(isUIInterface(entity.getActivity())){
			uiIntf = (UIInterface) entity.getActivity();
		}
		if(entity.getWebView().getUiInterface() != null){
			uiIntf = entity.getWebView().getUiInterface();
		}
		if(uiIntf != null){
			uiIntf.ShowBackButton();
			if (entity.getCallback() != null) {
				entity.getCallback().callback("");
			}
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param entity
	 */
	public void SetTitle(PluginEntity entity){
		UIInterface uiIntf = null;
		if(isUIInterface(entity.getActivity())){
			uiIntf = (UIInterface) entity.getActivity();
		}
		if(entity.getWebView().getUiInterface() != null){
			uiIntf = entity.getWebView().getUiInterface();
		}
		if(uiIntf != null){
			// The whole params value becomes the title text through toString, with no JSON
			// parsing.
			uiIntf.SetTitle(entity.getParams().toString());
			if (entity.getCallback() != null) {
				entity.getCallback().callback("");
			}
		}
	}
	
	/**
	 * Reports whether the activity's runtime class implements UIInterface; the activity must be
	 * non-null, since getClass is called on it.
	 */
	private static boolean isUIInterface(Activity activity){
		if(UIInterface.class.isAssignableFrom(activity.getClass())){
			return true;
		}
		return false;
	}
}
