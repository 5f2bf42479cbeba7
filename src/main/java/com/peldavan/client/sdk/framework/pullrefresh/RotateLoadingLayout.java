/*
 * Header or footer that shows a small progress spinner and a hint text in a centered horizontal
 * row of fixed height. The height is computed once from screen density and reported through
 * getContentSize, which the container uses for its padding and its refresh threshold.
 * onStateChanged switches the spinner's visibility and the text.
 */
package com.peldavan.client.sdk.framework.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈的刷新头：刷新时显示转动的进度圈，各状态显示提示文字
 */
public class RotateLoadingLayout extends LoadingLayout {

    private final int mContentSize;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public RotateLoadingLayout(Context context) {
        super(context);
        // Converts 60 dp to pixels and rounds: at density 2.0 this gives 120.5, truncated to 120
        // px.
        mContentSize = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        mHintView = new TextView(context);
        mHintView.setTextColor(Color.GRAY);
        mHintView.setTextSize(14);
        // The gap between spinner and text is a sixth of the height, 20 px for a 120 px layout.
        mHintView.setPadding(mContentSize / 6, 0, 0, 0);
        content.addView(mProgressBar);
        content.addView(mHintView);
        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mContentSize));
        // Called directly because the base state already starts at RESET, so setState would not
        // fill in the first text.
        onStateChanged(State.RESET);
    }

    @Override
    public int getContentSize() {
        return mContentSize;
    }

    @Override
    protected void onStateChanged(State state) {
        mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case RELEASE_TO_REFRESH:
                mHintView.setText("松开刷新");
                break;
            case REFRESHING:
                mHintView.setText("正在刷新...");
                break;
            default:
                // Covers RESET and PULL_TO_REFRESH, using the label the container may have changed
                // for the footer.
                mHintView.setText(mPullLabel);
                break;
        }
    }
}
