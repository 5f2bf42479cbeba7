/*
 * Shows or hides a modal mask over the page through the hosting activity's ActivityInterface. The
 * activity is checked first, and if it fails that check neither the mask nor the callback is
 * touched.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.app.Activity;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.intf.ActivityInterface;
import com.peldavan.client.sdk.framework.util.PluginParamsVerify;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

/**
 * 蒙版插件
 */
public class CPMask extends CSIIPlugin {
	private final static String TAG = "WebBridge-CPMask";

	public void ShowMask(final PluginEntity entity){
		WebLog.d(TAG, "ShowMask");
		Activity activity = entity.getActivity();
		if(PluginParamsVerify.isActivityInterface(TAG, activity)){
			final ActivityInterface actIntf = (ActivityInterface) activity;
			// The dialog call is posted to the UI thread, but the empty-string callback below runs
			// at once on the calling thread, so the page may be answered before the mask appears.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actIntf.showMaskDialog();		
				}
			});	
			if (entity.getCallback() != null) {
				entity.getCallback().callback("");
			}
		}
	}
	
	public void HideMask(final PluginEntity entity){
		WebLog.d(TAG, "HideMask");
		Activity activity = entity.getActivity();
		if(PluginParamsVerify.isActivityInterface(TAG, activity)){
			final ActivityInterface actIntf = (ActivityInterface) activity;
			// Same ordering as ShowMask: hiding is queued, and the callback does not wait for it
			// to finish.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					actIntf.hideMaskDialog();		
				}
			});	
			if (entity.getCallback() != null) {
				entity.getCallback().callback("");
			}
		}
	}
}
