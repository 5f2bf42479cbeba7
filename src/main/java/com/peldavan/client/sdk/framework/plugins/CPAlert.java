/*
 * Shows messages from the H5 page as a styled toast, the stock AlertDialog, or a hand-built dialog
 * whose window gets a custom layout. The Default and Custom variants report a button press the
 * same way: they call the entity callback with an empty string, and only when a callback exists.
 * Confirm variants add a cancel button, and pressing it only closes the dialog, so the page is
 * told nothing. showAlertDialog builds the custom layout in code. It uses dip2px for dp sizes,
 * setControlBg for press feedback, and getMetricsWidth to size the window.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

/**
 * 提示框实现类
 */
public class CPAlert extends CSIIPlugin {

    /**
     * Text colour shared by the confirm and cancel buttons of the custom dialog.
     */
    private int BtnColor = Color.parseColor("#007aff");

    /**
     * Toast提示
     * @param entity
     */
    public void ShowHintMsgToast(PluginEntity entity){
        // The params value is shown verbatim, using the long toast duration.
        ToastMessage(entity.getActivity(), entity.getParams().toString(), Toast.LENGTH_LONG);
    }

    /**
     * Toast内容
     * @param context
     * @param message
     * @param duration
     */
    private void ToastMessage(Context context, String message, int duration) {
        // A plain TextView replaces the toast's default look.
        TextView text = new TextView(context);
        text.setText(message);
        text.setBackgroundColor(Color.BLACK);
        text.setTextColor(Color.WHITE);
        // This must follow setBackgroundColor, since getBackground returns the colour drawable
        // created there. An alpha of 200 out of 255 leaves the black mostly opaque.
        text.getBackground().setAlpha(200);
        text.setPadding(10, 10, 10, 10);
        Toast toast = new Toast(context);
        // The y offset is raw pixels, not dp, measured up from the bottom edge.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,100);
        toast.setDuration(duration);
        toast.setView(text);
        toast.show();
    }

    /**
     * Alert提示
     * @param entity
     */
    public void ShowHintMsgDefaultAlert(final PluginEntity entity) {
        // Pressing the stock positive button closes the dialog, and the callback then receives an
        // empty string.
        new AlertDialog.Builder(entity.getActivity())
                .setTitle("温馨提示")
                .setMessage(entity.getParams().toString())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        //点击后回调H5的回调函数
                        if(entity.getCallback() != null){
                            entity.getCallback().callback("");
                        }
                    }
                }).show();
    }

    /**
     * Confirm
     * @param entity
     */
    public void ShowHintMsgDefaultConfirm(final PluginEntity entity) {
        // Only 确定 reaches the callback. 取消 has an empty listener, so the dialog closes and the
        // page gets no reply.
        new AlertDialog.Builder(entity.getActivity())
                .setTitle("温馨提示")
                .setMessage(entity.getParams().toString())
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int which){
                        if(entity.getCallback() != null){
                            entity.getCallback().callback("");
                        }
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {

                    }
                }).show();
    }

    /**
     * 自定义Alert
     * @param entity
     */
    public void ShowHintMsgCustomAlert(PluginEntity entity){
        // One-button custom dialog. The listener runs after showAlertDialog has dismissed it.
        showAlertDialog(entity.getActivity(), entity.getParams().toString(), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后回调H5的回调函数
                if(entity.getCallback() != null){
                    entity.getCallback().callback("");
                }
            }
        });
    }

    /**
     * 自定义Confirm
     * @param entity
     */
    public void ShowHintMsgCustomConfirm(PluginEntity entity){
        // Same as the custom alert, but hasCancel is true, so a cancel button is added that never
        // calls back.
        showAlertDialog(entity.getActivity(), entity.getParams().toString(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后回调H5的回调函数
                if(entity.getCallback() != null){
                    entity.getCallback().callback("");
                }
            }
        });
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(Activity activity, float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel. For example, 5 dp at density 1.5 gives 7.5 + 0.5
        // = 8.
        return (int) (dpValue * scale + 0.5f);
    }

    private void showAlertDialog(Activity activity, String msg, boolean hasCancel, final View.OnClickListener listener){
        // The dialog is shown before its window is customised. The layout installed at the end
        // then replaces whatever content the dialog built when shown.
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        // Back presses and outside touches cannot close it, so only the buttons dismiss the
        // dialog.
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // The window is 17/20 of the screen width. For example, 1080 px wide gives 918 px.
        params.width = getMetricsWidth(activity) * 17 / 20;
        dlg.getWindow().setAttributes(params);

        //最外层的Layout
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        //设置圆角
        int roundRadius = dip2px(activity, 5);//圆角半径
        int fillColor = Color.WHITE;//内部填充颜色
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        // A white background with 5 dp rounded corners stands in for the default dialog frame.
        layout.setBackgroundDrawable(gd);

        TextView title_tv = new TextView(activity);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_tv.setLayoutParams(titleParams);
        title_tv.setGravity(Gravity.CENTER_HORIZONTAL);
        title_tv.setPadding(0, dip2px(activity, 20), 0, dip2px(activity, 20));
        title_tv.getPaint().setFakeBoldText(true);
        title_tv.setTextColor(Color.BLACK);
        // Text sizes here are in sp, the TextView default unit, while padding and margins are
        // converted from dp.
        title_tv.setTextSize(22);
        title_tv.setText("温馨提示");

        View line_h = new View(activity);
        // A full-width divider, 1 px tall, separates the message from the button row.
        line_h.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line_h.setBackgroundColor(Color.BLACK);

        TextView msg_tv = new TextView(activity);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.setMargins(dip2px(activity,20), dip2px(activity, 5), dip2px(activity, 20), dip2px(activity, 30));
        msgParams.gravity = Gravity.CENTER_HORIZONTAL;
        msg_tv.setLayoutParams(msgParams);
        msg_tv.setTextColor(Color.BLACK);
        msg_tv.setTextSize(18);
        msg_tv.setText(msg);

        //按钮区域的水平布局
        LinearLayout buttonLL = new LinearLayout(activity);
        LinearLayout.LayoutParams btnllParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLL.setLayoutParams(btnllParams);
        buttonLL.setOrientation(LinearLayout.HORIZONTAL);
        //按钮横向布局参数
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        //确认按钮
        TextView submit = new TextView(activity);
        // submit and cancel share buttonParams, which has weight 1. They split the row equally,
        // and a lone submit fills it.
        submit.setLayoutParams(buttonParams);
        submit.setGravity(Gravity.CENTER_HORIZONTAL);
        submit.setPadding(0, dip2px(activity, 15), 0, dip2px(activity, 15));
        submit.setTextColor(BtnColor);
        submit.setTextSize(20);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the caller's listener runs to notify the
                // page.
                dlg.dismiss();
                //点击后回调H5的回调函数
                listener.onClick(v);
            }
        });
        //当控件为点击控件时，点击效果
        setControlBg(submit);
        //只有确认时，添加确认按钮
        if(!hasCancel){
            // Without cancel, the row holds only the confirm button.
            buttonLL.addView(submit);
        }
        //有取消时，添加竖线和取消按钮
        else{
            View line_v = new View(activity);
            line_v.setBackgroundColor(Color.BLACK);
            // A vertical divider, 1 px wide, goes between the two buttons.
            line_v.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            //取消按钮
            TextView cancel = new TextView(activity);
            cancel.setLayoutParams(buttonParams);
            cancel.setGravity(Gravity.CENTER_HORIZONTAL);
            cancel.setPadding(0, dip2px(activity, 15), 0, dip2px(activity, 15));
            cancel.setTextColor(BtnColor);
            cancel.setTextSize(20);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog and never calls the listener.
                    dlg.dismiss();
                }
            });
            //当控件为点击控件时，点击效果
            setControlBg(cancel);

            //将控件加入到按钮水平布局中
            buttonLL.addView(submit);
            buttonLL.addView(line_v);
            buttonLL.addView(cancel);
        }

        //将控件加入到总体垂直布局中
        layout.addView(title_tv);
        // Children stack top to bottom in add order: title, message, divider, then button row.
        layout.addView(msg_tv);
        layout.addView(line_h);
        // The button row is the last child before the finished layout becomes the window's
        // content.
        layout.addView(buttonLL);

        //完成总体布局
        window.setContentView(layout);
    }

    private void setControlBg(final View view){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //将按钮设为按下效果
                        view.setBackgroundColor(Color.parseColor("#e7e7e7"));
                        // The button is tinted grey while pressed.
                        break;
                    case MotionEvent.ACTION_UP:
                        //将按钮设为原样
                        view.setBackgroundColor(Color.WHITE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after this tinting.
                return false;
            }
        });
    }

    /**
     * 获得屏幕宽度
     * @return
     */
    private int getMetricsWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Returns the display width in pixels for the current orientation.
        return dm.widthPixels;
    }
}
