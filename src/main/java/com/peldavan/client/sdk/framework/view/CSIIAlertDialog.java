/*
 * Builds an alert dialog entirely in code: a white rounded panel with a bold title, a message, a
 * thin divider and a row of one or two buttons, sized to a share of the screen width.
 * createAlertDialog puts the views together and returns the dialog without showing it, so the
 * caller must call show(). Each button dismisses the dialog before calling the listener. hasCancel
 * decides both whether a cancel button is added and whether back presses or outside taps may close
 * the dialog. dip2px converts dp to pixels and is also used by ViewUtil.
 */
package com.peldavan.client.sdk.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavan.client.sdk.framework.callback.onAlertClickListener;

/**
 * 自定义提示框（代码布局），由调用者show
 */
public class CSIIAlertDialog extends Dialog {

    /**
     * Blue text colour applied to every button made by getButton.
     */
    private static final int BtnColor = Color.parseColor("#007aff");

    /**
     * Private so instances come only from createAlertDialog, which does all the setup.
     */
    private CSIIAlertDialog(Context context) {
        super(context);
    }

    /**
     * 创建提示框
     * @param hasCancel 是否有取消按钮，有则可取消
     */
    public static CSIIAlertDialog createAlertDialog(Context context, String title, String msg, String submitStr,
                                                    String cancelStr, Boolean hasCancel, final onAlertClickListener listener) {
        // Final so the click listeners below can dismiss it.
        final CSIIAlertDialog dlg = new CSIIAlertDialog(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView below.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only a dialog with a cancel button may be dismissed by back or an outside tap; a null
        // hasCancel throws NullPointerException when unboxed here.
        dlg.setCancelable(hasCancel);

        //最外层的Layout，白色圆角
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        // 5 dp corner radius; at density 2.0 that is 5 * 2.0 + 0.5 = 10.5, truncated to 10 px.
        gd.setCornerRadius(dip2px(context, 5));
        // The rounded corners only show because the window background is made transparent further
        // down.
        layout.setBackgroundDrawable(gd);

        TextView title_tv = new TextView(context);
        title_tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title_tv.setGravity(Gravity.CENTER_HORIZONTAL);
        title_tv.setPadding(0, dip2px(context, 20), 0, dip2px(context, 20));
        // Fake bold draws the text bold without needing a bold typeface.
        title_tv.getPaint().setFakeBoldText(true);
        title_tv.setTextColor(Color.BLACK);
        // The single-argument setTextSize uses sp units, so the size follows the user's font
        // scale.
        title_tv.setTextSize(22);
        title_tv.setText(title);

        TextView msg_tv = new TextView(context);
        // WRAP_CONTENT width with horizontal gravity centres short messages, while the 20 dp side
        // margins keep long ones away from the panel edges.
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.setMargins(dip2px(context, 20), dip2px(context, 5), dip2px(context, 20), dip2px(context, 30));
        msgParams.gravity = Gravity.CENTER_HORIZONTAL;
        msg_tv.setLayoutParams(msgParams);
        msg_tv.setTextColor(Color.BLACK);
        msg_tv.setTextSize(18);
        msg_tv.setText(msg);

        View line_h = new View(context);
        // One pixel high and full width, separating the message from the buttons.
        line_h.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line_h.setBackgroundColor(Color.BLACK);

        //按钮区域的水平布局
        LinearLayout buttonLL = new LinearLayout(context);
        buttonLL.setOrientation(LinearLayout.HORIZONTAL);
        // The submit button is always present; listener must be non-null or the click throws after
        // the dialog has already been dismissed.
        buttonLL.addView(getButton(context, submitStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                listener.onPositive();
            }
        }));
        //有取消时，添加竖线和取消按钮
        if (hasCancel) {
            View line_v = new View(context);
            line_v.setBackgroundColor(Color.BLACK);
            line_v.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            buttonLL.addView(line_v);
            // cancelStr is used only here, so it is ignored when hasCancel is false.
            buttonLL.addView(getButton(context, cancelStr, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    listener.onNegative();
                }
            }));
        }

        // The order of these addView calls is the top-to-bottom order on screen.
        layout.addView(title_tv);
        layout.addView(msg_tv);
        layout.addView(line_h);
        layout.addView(buttonLL);

        dlg.setContentView(layout);
        Window window = dlg.getWindow();
        // Replaces the default dialog frame so only the rounded panel is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window width is 17/20 of the screen; on a 1080 px wide screen, 1080 * 17 = 18360, and
        // 18360 / 20 = 918 px. The multiplication comes first so integer division does not lose
        // the fraction.
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 17 / 20, LinearLayout.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    /**
     * Weight 1 lets the one or two buttons share the row width equally.
     */
    private static TextView getButton(Context context, String text, View.OnClickListener l) {
        final TextView button = new TextView(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setPadding(0, dip2px(context, 15), 0, dip2px(context, 15));
        button.setTextColor(BtnColor);
        button.setTextSize(20);
        button.setText(text);
        button.setOnClickListener(l);
        //按下效果
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Grey while pressed, cleared on release or cancel to show a press effect.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setBackgroundColor(Color.parseColor("#e7e7e7"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button.setBackgroundColor(Color.TRANSPARENT);
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives it.
                return false;
            }
        });
        return button;
    }

    /**
     * Multiplies dp by screen density and adds 0.5 before the int cast to round to the nearest
     * pixel; 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
