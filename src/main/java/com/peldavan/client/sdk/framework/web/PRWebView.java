/*
 * Places a CSIIWebView inside the pull-to-refresh container, supplying the view, a rotating header
 * layout and the two tests that decide whether a pull may start. The base class builds the content
 * view through createRefreshableView and the header through createHeaderLoadingLayout, then
 * consults the readiness tests.
 */
package com.peldavan.client.sdk.framework.web;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.client.sdk.framework.intf.OnRefreshListener;
import com.peldavan.client.sdk.framework.pullrefresh.LoadingLayout;
import com.peldavan.client.sdk.framework.pullrefresh.PullToRefreshBase;
import com.peldavan.client.sdk.framework.pullrefresh.RotateLoadingLayout;

public class PRWebView extends PullToRefreshBase<CSIIWebView>{
     /**
     * 构造方法
     */
    public PRWebView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     */
    public PRWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     */
    public PRWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置刷新监听器
     */
    @Override
    public void setOnRefreshListener(
            OnRefreshListener<CSIIWebView> refreshListener) {
        super.setOnRefreshListener(refreshListener);
    }

    /**
     * 得到可刷新的View
     */
    @Override
    public CSIIWebView getRefreshableView() {

        return super.getRefreshableView();
    }

    /**
     * 创建刷新的webView
     */
    @Override
    protected CSIIWebView createRefreshableView(Context context,
                                                    AttributeSet attrs) {
        // Uses the one-argument constructor, so attrs is ignored. The context must be an Activity
        // because that constructor casts it.
        return new CSIIWebView(context);
    }

    /**
     * 是否准备好下拉刷新
     */
    @Override
    protected boolean isReadyForPullDown() {
        // A pull down is allowed only when the page is scrolled to its very top.
        return mRefreshableView.getScrollY() == 0;
    }

    /**
     * 创建下拉的Loading Layout
     */
    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context,
            AttributeSet attrs) {
        return new RotateLoadingLayout(context);
    }

    /**
     * 是否准备好上拉刷新
     */
    @Override
    protected boolean isReadyForPullUp() {
        // getContentHeight is scaled by getScale and floored. With content height 1000, scale 2.0
        // and a view height of 800, a pull up becomes possible once scrollY reaches 1200.
        float exactContentHeight = (float) Math.floor(mRefreshableView
                .getContentHeight() * mRefreshableView.getScale());
        return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView
                .getHeight());
    }
}
