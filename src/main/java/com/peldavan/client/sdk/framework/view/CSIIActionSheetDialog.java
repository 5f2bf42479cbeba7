/*
 * Bottom-anchored dialog built in code: a scrollable, rounded white block of option rows above a
 * separate rounded cancel row. The constructor builds the frame and the window settings.
 * addSheetItems appends rows separated by 1 px lines; each row dismisses the dialog and reports
 * its 1-based position to the listener. Sizes come from CSIIAlertDialog.dip2px, and callers chain
 * addSheetItems before show.
 */
package com.peldavan.client.sdk.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 底部选择列表（代码布局）
 */
public class CSIIActionSheetDialog extends Dialog {

    /**
     * Shared text color for the option rows and the cancel row.
     */
    private static final int BtnColor = Color.parseColor("#007aff");

    /**
     * Container for the option rows, kept so addSheetItems can append to it after construction.
     */
    private LinearLayout itemsLayout;

    public CSIIActionSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        int pad = CSIIAlertDialog.dip2px(context, 8);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        //选项区域，选项过多时滚动
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundDrawable(getRoundBg(context));
        ScrollView scrollView = new ScrollView(context);
        // Weight 1 gives the scroll view the height left beside the cancel row, so a long option
        // list scrolls inside it.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        scrollView.addView(itemsLayout);

        //取消
        TextView cancel = getItem(context, "取消");
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = pad;
        cancel.setLayoutParams(cancelParams);
        cancel.getPaint().setFakeBoldText(true);
        cancel.setBackgroundDrawable(getRoundBg(context));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layout.addView(scrollView);
        layout.addView(cancel);
        setContentView(layout);
        Window window = getWindow();
        // The transparent window background shows only the rounded blocks and the padding gap.
        // Bottom gravity with full width places the sheet along the screen's lower edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 添加选项，点击第n项（从1开始）回调onItemClick(n)并关闭
     */
    public CSIIActionSheetDialog addSheetItems(String[] items, final ItemsClickListener listener) {
        Context context = getContext();
        for (int i = 0; i < items.length; i++) {
            // A separator goes before every row except the container's first, including across
            // repeated addSheetItems calls.
            if (itemsLayout.getChildCount() > 0) {
                View line = new View(context);
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(Color.parseColor("#e7e7e7"));
                itemsLayout.addView(line);
            }
            // Copied into a final local for the click listener; positions are 1-based, so the
            // first item reports 1.
            final int which = i + 1;
            TextView item = getItem(context, items[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs.
                    dismiss();
                    listener.onItemClick(which);
                }
            });
            itemsLayout.addView(item);
        }
        return this;
    }

    private TextView getItem(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        // 13 dp padding above and below sets the row height around the 18 sp text.
        tv.setPadding(0, CSIIAlertDialog.dip2px(context, 13), 0, CSIIAlertDialog.dip2px(context, 13));
        tv.setTextColor(BtnColor);
        tv.setTextSize(18);
        tv.setText(text);
        return tv;
    }

    /**
     * Each call returns a new drawable, so the option block and the cancel row never share one
     * background instance.
     */
    private GradientDrawable getRoundBg(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(CSIIAlertDialog.dip2px(context, 8));
        return gd;
    }

    public interface ItemsClickListener {
        void onItemClick(int which);
    }
}
