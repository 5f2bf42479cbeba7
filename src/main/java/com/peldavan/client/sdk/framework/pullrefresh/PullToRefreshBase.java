/*
 * Subclasses supply the refreshable view, the loading layout factory and the top and bottom
 * checks. onInterceptTouchEvent watches a drag and takes it over once it passes the touch slop in
 * a direction the content allows. onTouchEvent then scrolls this container by the drag distance
 * through pull. On release or cancel, release either collapses the header or footer, or holds it
 * open in REFRESHING and calls the listener. The refreshing flags block new pulls until
 * onPullDownRefreshComplete or onPullUpRefreshComplete resets the layout and the scroll.
 */
package com.peldavan.client.sdk.framework.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.peldavan.client.sdk.framework.intf.OnRefreshListener;
import com.peldavan.client.sdk.framework.util.WebLog;

/**
 * 下拉/上拉刷新的容器：刷新头、可刷新的View、刷新尾竖直排列，头尾用负的内边距藏起，拉动时滚动显示
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final String TAG = "PullToRefreshBase";

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    protected T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener<T> mRefreshListener;
    private int mTouchSlop;
    private float mDownY;
    /** 当前拉动的方向 */
    private int mPullDirection = PULL_NONE;
    private boolean mPullDownRefreshing;
    private boolean mPullUpRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = createHeaderLoadingLayout(context, attrs);
        // The footer comes from the same factory as the header. Its label is then switched and
        // onStateChanged is called directly, because setState(RESET) would be skipped while the
        // state is already RESET.
        mFooterLayout = createHeaderLoadingLayout(context, attrs);
        mFooterLayout.mPullLabel = "上拉刷新";
        mFooterLayout.onStateChanged(LoadingLayout.State.RESET);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
        // Zero height with weight 1 lets the content fill whatever space the header and footer
        // leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize()));
        // Negative top and bottom padding equal to the header and footer heights pushes both out
        // of view. Scrolling then reveals them: a negative y shows the header and a positive y
        // shows the footer.
        setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    /**
     * 下拉刷新完成，收起刷新头
     */
    public void onPullDownRefreshComplete() {
        // Does nothing when no pull-down refresh is running, so a stray call does not snap the
        // scroll back.
        if (mPullDownRefreshing) {
            mPullDownRefreshing = false;
            mHeaderLayout.setState(LoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    /**
     * 上拉刷新完成，收起刷新尾
     */
    public void onPullUpRefreshComplete() {
        if (mPullUpRefreshing) {
            mPullUpRefreshing = false;
            mFooterLayout.setState(LoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDirection = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // The direction is decided only once the finger moves past the touch slop. With a
                // 16 px slop, a 10 px move leaves events with the child, while a 20 px downward
                // move at the top intercepts.
                if (mPullDirection == PULL_NONE && Math.abs(dy) > mTouchSlop) {
                    mPullDirection = getPullDirection(dy);
                }
                break;
        }
        // Returning true once a direction is set sends the rest of the gesture to onTouchEvent.
        return mPullDirection != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDirection = PULL_NONE;
                // Consuming DOWN keeps the following events coming here when no child takes them.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                // When events arrive without having been intercepted, the direction is decided
                // here with no slop check.
                if (mPullDirection == PULL_NONE) {
                    mPullDirection = getPullDirection(dy);
                }
                if (mPullDirection == PULL_NONE) {
                    return false;
                }
                pull(dy);
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    release();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPullDirection != PULL_NONE) {
                    // A cancelled gesture counts as a zero-distance pull, which sets
                    // PULL_TO_REFRESH, so release collapses instead of refreshing.
                    pull(0);
                    release();
                }
                return true;
        }
        return false;
    }

    /**
     * 按拉动距离和是否到顶/底决定方向；刷新中不再拉动
     */
    private int getPullDirection(float dy) {
        if (mPullDownRefreshing || mPullUpRefreshing) {
            return PULL_NONE;
        }
        if (dy > 0 && isReadyForPullDown()) {
            return PULL_DOWN;
        }
        if (dy < 0 && isReadyForPullUp()) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    private void pull(float dy) {
        if (mPullDirection == PULL_DOWN) {
            // Drags in the opposite direction are clamped to zero so the header never scrolls past
            // its hidden position. With a 60 px header, a 75 px drag scrolls to -75 and sets
            // RELEASE_TO_REFRESH, while a 40 px drag sets PULL_TO_REFRESH.
            int offset = (int) Math.max(0, dy);
            scrollTo(0, -offset);
            mHeaderLayout.setState(offset > mHeaderLayout.getContentSize()
                    ? LoadingLayout.State.RELEASE_TO_REFRESH : LoadingLayout.State.PULL_TO_REFRESH);
        } else {
            // The footer follows the same rule with the drag sign flipped and a positive scroll.
            int offset = (int) Math.max(0, -dy);
            scrollTo(0, offset);
            mFooterLayout.setState(offset > mFooterLayout.getContentSize()
                    ? LoadingLayout.State.RELEASE_TO_REFRESH : LoadingLayout.State.PULL_TO_REFRESH);
        }
    }

    /**
     * 松开：超过头/尾高度时停在刷新状态并回调，否则收起
     */
    private void release() {
        LoadingLayout layout = mPullDirection == PULL_DOWN ? mHeaderLayout : mFooterLayout;
        // The refresh decision is read from the state pull last set, so it reflects the final drag
        // distance.
        boolean refresh = layout.getState() == LoadingLayout.State.RELEASE_TO_REFRESH;
        int direction = mPullDirection;
        // Cleared before the listener runs, so a complete call from the listener or a new gesture
        // starts from PULL_NONE.
        mPullDirection = PULL_NONE;
        if (!refresh) {
            layout.setState(LoadingLayout.State.RESET);
            scrollTo(0, 0);
            return;
        }
        layout.setState(LoadingLayout.State.REFRESHING);
        if (direction == PULL_DOWN) {
            mPullDownRefreshing = true;
            // Holds the header fully visible, exactly its content height, while refreshing.
            scrollTo(0, -layout.getContentSize());
            WebLog.d(TAG, "onPullDownToRefresh");
            if (mRefreshListener != null) {
                mRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            mPullUpRefreshing = true;
            scrollTo(0, layout.getContentSize());
            WebLog.d(TAG, "onPullUpToRefresh");
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
