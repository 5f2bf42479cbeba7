/*
 * Base activity that adds a callback form of startActivityForResult, a replaceable mask dialog and
 * runtime permission checks handled by PermissionManager. Each launch gets the next request code,
 * mapped to its callback in resultCallbacks; onActivityResult looks up that code, removes the
 * entry and passes on the result. Permission results are forwarded to the same PermissionManager
 * instance that made the request.
 */
package com.peldavan.client.sdk.framework.web;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.peldavan.client.sdk.framework.callback.CallBackIntent;
import com.peldavan.client.sdk.framework.intf.ActivityInterface;
import com.peldavan.client.sdk.framework.permission.PermissionManager;

/**
 * 框架基础Activity：回调式startActivityForResult、蒙版对话框、动态权限
 */
public class CSIIActivity extends FragmentActivity implements ActivityInterface {

	/**
	 * Null until setMaskDialog is called; while null, showMaskDialog and hideMaskDialog do
	 * nothing.
	 */
	private Dialog maskDialog = null;
	/** FragmentActivity只允许低16位的请求码 */
	private int requestCode = 0;
	/**
	 * Callbacks waiting for a result, keyed by request code; each entry is removed when its result
	 * arrives.
	 */
	private final SparseArray<CallBackIntent> resultCallbacks = new SparseArray<CallBackIntent>();
	private final PermissionManager permissionManager = new PermissionManager(this);

	@Override
	public void startActivityForResult(Intent intent, CallBackIntent callback) {
		// Cycles through 1..65535: after 65535 comes 65535 % 65535 + 1 = 1. Codes therefore stay
		// within the low 16 bits and are never 0. A callback still waiting when its code comes
		// round again is replaced.
		requestCode = requestCode % 0xffff + 1;
		resultCallbacks.put(requestCode, callback);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so results aimed at fragments are still dispatched as usual.
		super.onActivityResult(requestCode, resultCode, data);
		CallBackIntent callback = resultCallbacks.get(requestCode);
		// Codes not issued by the callback method, such as plain startActivityForResult calls, are
		// ignored here.
		if (callback == null)
			return;
		// Removed before the callback runs, so the entry cannot fire twice.
		resultCallbacks.remove(requestCode);
		// 取消时回调null
		callback.onResult(resultCode == RESULT_CANCELED ? null : data);
	}

	@Override
	public void setActivityResultCallback(Intent intentResult) {
		// Always reports RESULT_OK; the launching activity receives intentResult through its own
		// callback.
		setResult(RESULT_OK, intentResult);
		finish();
	}

	public void setMaskDialog(Dialog dialog) {
		this.maskDialog = dialog;
	}

	@Override
	public void showMaskDialog() {
		if (maskDialog != null)
			maskDialog.show();
	}

	@Override
	public void hideMaskDialog() {
		if (maskDialog != null)
			maskDialog.dismiss();
	}

	@Override
	public void checkPermission(String[] permissions, PermissionManager.AsynMethodListener asynMethodListener, Object... object) {
		permissionManager.checkPermission(permissions, asynMethodListener, object);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionManager matches the request code to its pending check and notifies that
		// check's listener.
		permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public CSIIActivity getActivity() {
		return this;
	}
}
