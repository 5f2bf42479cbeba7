/*
 * Singleton showing three kinds of dialog: an alert, an action-sheet list and a date picker.
 * showAlertDialog checks the lifecycle of an Activity context before showing, and it logs any
 * exception instead of throwing it. The list and date picker methods pass their arguments straight
 * to the dialog classes.
 */
package com.peldavan.client.sdk.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.peldavan.client.sdk.framework.callback.CallBackString;
import com.peldavan.client.sdk.framework.callback.onAlertClickListener;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.view.CSIIActionSheetDialog;
import com.peldavan.client.sdk.framework.view.CSIIAlertDialog;
import com.peldavan.client.sdk.framework.widget.datepicker.DatePickerDialog;

/**
 * 弹窗插件控制类
 */
public class WidgetManager {
    private static final String TAG = "WidgetManager";
    private static WidgetManager csiiWidget = null;

    public static WidgetManager getInstance() {
        if (csiiWidget == null){
            csiiWidget = new WidgetManager();
        }
        return csiiWidget;
    }

    /**
     * 显示弹出框
     */
    public void showAlertDialog(Context context, String title, String msg, String submitStr,
                                        String cancelStr, Boolean hasCancel, final onAlertClickListener listener) {
        WebLog.d(TAG, "showAlertDialog");
        try {
            // A context that is not an Activity has no lifecycle to check, so the alert is shown
            // directly.
            if(!(context instanceof Activity)){
                CSIIAlertDialog alertDialog = CSIIAlertDialog.createAlertDialog(context, title, msg, submitStr, cancelStr, hasCancel, listener);
                alertDialog.show();
                return;
            }
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older versions can check only
            // isFinishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Showing a window over a finishing or destroyed activity can fail, so it returns
                // silently and the listener is never called.
                if (((Activity)context).isDestroyed()|| ((Activity)context).isFinishing()){
                    return;
                }
                CSIIAlertDialog alertDialog = CSIIAlertDialog.createAlertDialog(context, title, msg, submitStr, cancelStr, hasCancel, listener);
                alertDialog.show();
                return;
            }else{
                if (((Activity)context).isFinishing()){
                    return;
                }
                CSIIAlertDialog alertDialog = CSIIAlertDialog.createAlertDialog(context, title, msg, submitStr, cancelStr, hasCancel, listener);
                alertDialog.show();
                return;
            }
        } catch (Exception ex){
            // The caller gets no signal that the dialog was not shown.
            WebLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * 弹出选择列表
     */
    public void showListDialog(Context context, String[] strItems, CSIIActionSheetDialog.ItemsClickListener listen){
        // addSheetItems returns the dialog, so show is chained onto the same object.
        new CSIIActionSheetDialog(context)
                .addSheetItems(strItems, listen)
                .show();
    }

    /**
     * 弹出日期选择弹窗
     */
    public void showDatePicker(Context context, String format, final CallBackString listener){
        DatePickerDialog picker = new DatePickerDialog(context);
        // The picked date string is passed unchanged to listener, which must be non-null by then
        // because it is not checked.
        picker.builder(format, new DatePickerDialog.DateCallBack() {
            @Override
            public void onDate(String date) {
                listener.onResult(date);
            }
        });
    }
}
