/*
 * Runs a caller's method once a set of Android runtime permissions is held. checkPermission drops
 * the permissions already granted and then does one of two things: it calls executeMethod at once,
 * or it stores a pending Request under a small request code and asks the system. The hosting
 * Activity must forward its onRequestPermissionsResult here. That method looks up the stored
 * Request, removes it, and calls executeMethod with the saved arguments, or onDenied with the
 * permissions not granted. Both calls share the pending requests held in the SparseArray.
 */
package com.peldavan.client.sdk.framework.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.peldavan.client.sdk.framework.util.WebLog;

import java.util.ArrayList;

/**
 * 动态权限管理：已授权则立即执行，否则申请后执行或回调被拒绝的权限
 */
public class PermissionManager {
    private static final String TAG = "WebBridge-PermissionManager";

    public interface AsynMethodListener {
        void executeMethod(Object... objects);

        void onDenied(ArrayList<String> denied);
    }

    private final Activity activity;
    /** FragmentActivity只允许低8位的请求码 */
    private int requestCode = 0;
    /**
     * Pending requests keyed by request code; each entry is removed when its result arrives.
     */
    private final SparseArray<Request> requests = new SparseArray<Request>();

    /**
     * Keeps only the permissions still missing when asked, plus the listener and the arguments to
     * replay.
     */
    private static class Request {
        String[] permissions;
        AsynMethodListener listener;
        Object[] objects;
    }

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void checkPermission(String[] permissions, AsynMethodListener listener, Object... objects) {
        ArrayList<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                needed.add(permission);
        }
        if (needed.isEmpty()) {
            listener.executeMethod(objects);
            return;
        }
        Request request = new Request();
        request.permissions = needed.toArray(new String[needed.size()]);
        request.listener = listener;
        request.objects = objects;
        // Cycles the code through 1..255 so it fits in 8 bits: 0 gives 1, 254 gives 255, and 255
        // wraps back to 1.
        requestCode = requestCode % 255 + 1;
        requests.put(requestCode, request);
        WebLog.d(TAG, "申请权限：" + needed);
        ActivityCompat.requestPermissions(activity, request.permissions, requestCode);
    }

    /** 由Activity的onRequestPermissionsResult转交；结果为空数组（申请被中断）时全部视为拒绝 */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Request request = requests.get(requestCode);
        // Codes this manager did not issue, or has already handled, are ignored.
        if (request == null)
            return;
        requests.remove(requestCode);
        ArrayList<String> denied = new ArrayList<String>();
        for (int i = 0; i < request.permissions.length; i++) {
            // A grantResults array shorter than the request counts each missing entry as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(request.permissions[i]);
        }
        if (denied.isEmpty()) {
            request.listener.executeMethod(request.objects);
        } else {
            WebLog.e(TAG, "权限被拒绝：" + denied);
            request.listener.onDenied(denied);
        }
    }
}
