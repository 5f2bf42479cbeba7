/*
 * Declares what a host screen provides to the framework: starting activities with a result
 * callback, returning a result, showing or hiding a mask dialog, checking permissions, and giving
 * back the host activity.
 */
package com.peldavan.client.sdk.framework.intf;

import android.content.Intent;

import com.peldavan.client.sdk.framework.callback.CallBackIntent;
import com.peldavan.client.sdk.framework.permission.PermissionManager;
import com.peldavan.client.sdk.framework.web.CSIIActivity;

public interface ActivityInterface {
    void startActivityForResult(Intent intent, CallBackIntent callback);

    void setActivityResultCallback(Intent intentResult);

    void showMaskDialog();

    void hideMaskDialog();

    void checkPermission(String[] permissions, PermissionManager.AsynMethodListener asynMethodListener, Object... object);

    CSIIActivity getActivity();
}
