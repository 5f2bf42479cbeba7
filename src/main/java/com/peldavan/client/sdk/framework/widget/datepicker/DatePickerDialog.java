/*
 * Shows a standard AlertDialog containing a DatePicker limited to 1 January of
 * Constant.CPWidget_DatePicker_StartYear through 31 December of
 * Constant.CPWidget_DatePicker_EndYear. On confirm, the picked day is formatted with the caller's
 * pattern, or yyyy-MM-dd when none is given, and passed to DateCallBack; cancel closes the dialog
 * with no callback. Each builder call creates and shows a new dialog.
 */
package com.peldavan.client.sdk.framework.widget.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.peldavan.client.sdk.core.util.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择框，年份范围Constant.CPWidget_DatePicker_StartYear至EndYear
 */
public class DatePickerDialog {

    private Context context;

    public DatePickerDialog(Context context) {
        this.context = context;
    }

    /**
     * 显示日期选择框，确定时按format（为空时yyyy-MM-dd）格式化日期回调
     */
    public void builder(String format, final DateCallBack callBack) {
        final String pattern = TextUtils.isEmpty(format) ? "yyyy-MM-dd" : format;
        final DatePicker picker = new DatePicker(context);
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the minimum is midnight at the start of the first
        // day.
        c.clear();
        c.set(Constant.CPWidget_DatePicker_StartYear, Calendar.JANUARY, 1);
        picker.setMinDate(c.getTimeInMillis());
        // Only year, month and day change, so the maximum is midnight at the start of 31 December
        // of the end year.
        c.set(Constant.CPWidget_DatePicker_EndYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(c.getTimeInMillis());
        new AlertDialog.Builder(context)
                .setTitle("选择日期")
                .setView(picker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar date = Calendar.getInstance();
                        // Cleared so no current time-of-day is carried into the formatted result.
                        date.clear();
                        // DatePicker months are 0-based like Calendar's, so they pass through
                        // unchanged.
                        date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        // An invalid pattern throws IllegalArgumentException here, when confirm is
                        // clicked, not when builder is called.
                        callBack.onDate(new SimpleDateFormat(pattern).format(date.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface DateCallBack {
        void onDate(String date);
    }
}
