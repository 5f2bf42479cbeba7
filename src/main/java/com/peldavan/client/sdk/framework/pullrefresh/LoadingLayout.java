/*
 * Base view for a pull-to-refresh header or footer that tracks one of four states and notifies the
 * subclass only when the state really changes. Subclasses report a fixed content height and redraw
 * themselves in onStateChanged.
 */
package com.peldavan.client.sdk.framework.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 刷新头/尾的布局，随状态变化
 */
public abstract class LoadingLayout extends FrameLayout {

    public enum State {
        /** 初始状态 */
        RESET,
        /** 拉动中，未超过高度 */
        PULL_TO_REFRESH,
        /** 超过高度，松开即刷新 */
        RELEASE_TO_REFRESH,
        /** 正在刷新 */
        REFRESHING
    }

    private State mState = State.RESET;

    /** 拉动状态的提示文字，尾部布局改为上拉 */
    String mPullLabel = "下拉刷新";

    public LoadingLayout(Context context) {
        super(context);
    }

    public void setState(State state) {
        // Setting the same state again does nothing, so repeated move events do not redraw the
        // view.
        if (mState != state) {
            mState = state;
            onStateChanged(state);
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * 内容高度（px），不依赖布局过程
     */
    public abstract int getContentSize();

    protected abstract void onStateChanged(State state);
}
