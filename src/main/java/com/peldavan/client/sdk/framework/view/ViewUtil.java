/*
 * Supplies the views for a download progress box: a horizontal progress bar with a range of 0 to
 * 100, and a white rounded panel that stacks a title, a view supplied by the caller and an
 * optional button. The title carries the tag "titleTag", so code holding the panel can find it
 * with findViewWithTag and change its text later. All sizes go through CSIIAlertDialog.dip2px, so
 * the spacing and corners match the alert dialog.
 */
package com.peldavan.client.sdk.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度框的控件
 */
public class ViewUtil {

    /**
     * 水平进度条，最大值100
     */
    public static ProgressBar getProgressBar(Context context) {
        // Passing the horizontal style attribute as the third argument is what makes this a bar
        // and not the default spinning indicator.
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Values given later to setProgress should lie in 0..100.
        progress.setMax(100);
        return progress;
    }

    /**
     * 下载框布局：标题（tag为titleTag）、内容、按钮（buttonText不为空时）
     */
    public static LinearLayout getDownLoadView(Context context, String title, View content, String buttonText, View.OnClickListener listener) {
        // 20 dp, used for the title padding and the side and bottom margins of the content.
        int pad = CSIIAlertDialog.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(CSIIAlertDialog.dip2px(context, 5));
        layout.setBackgroundDrawable(gd);

        TextView title_tv = new TextView(context);
        // Lets holders of the returned layout find this title with findViewWithTag and update it.
        title_tv.setTag("titleTag");
        title_tv.setGravity(Gravity.CENTER_HORIZONTAL);
        title_tv.setPadding(pad, pad, pad, pad);
        title_tv.setTextColor(Color.BLACK);
        title_tv.setTextSize(18);
        title_tv.setText(title);
        layout.addView(title_tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No top margin, because the title's bottom padding already separates the two.
        contentParams.setMargins(pad, 0, pad, pad);
        // content must not already have a parent, or Android throws when it is added.
        layout.addView(content, contentParams);

        // The divider and button are added only when buttonText is neither null nor empty;
        // otherwise listener is not used.
        if (!TextUtils.isEmpty(buttonText)) {
            View line = new View(context);
            line.setBackgroundColor(Color.BLACK);
            layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            button.setPadding(0, CSIIAlertDialog.dip2px(context, 15), 0, CSIIAlertDialog.dip2px(context, 15));
            // Same blue as the alert dialog buttons, but with no pressed highlight.
            button.setTextColor(Color.parseColor("#007aff"));
            button.setTextSize(20);
            button.setText(buttonText);
            button.setOnClickListener(listener);
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }
}
