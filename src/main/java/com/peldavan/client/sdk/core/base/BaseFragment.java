/*
 * Fragment base that listens on the Controller bus between onAttach and onDetach and forwards each
 * command to noticeReceiver. It keeps its host when that is a BaseActivity and its parent when
 * that is a BaseListFragment. The navigation methods delegate to that parent and do nothing when
 * there is none.
 */
package com.peldavan.client.sdk.core.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.control.Controller;
import com.peldavan.client.sdk.core.interf.ControlObserver;

public abstract class BaseFragment extends Fragment {

	public abstract void noticeReceiver(BaseActivity ctx, String cmd,
			String param, ObserverCallback callback);

	public BaseActivity activity;
	private BaseListFragment baseListFragment;

	@Override
	public void onAttach(Activity attachedActivity) {
		super.onAttach(attachedActivity);
		if (attachedActivity instanceof BaseActivity) {
			activity = (BaseActivity) attachedActivity;
		}
		if (getParentFragment() instanceof BaseListFragment) {
			baseListFragment = (BaseListFragment) getParentFragment();
		}
		Controller.registerObserver(observer);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Controller.unregisterObserver(observer);
	}

	public void startFragment(BaseFragment frm, boolean hasAnim) {
		if (baseListFragment != null) {
			baseListFragment.startFragment(frm, hasAnim);
		}
	}

	public void finishFragment() {
		if (baseListFragment != null) {
			baseListFragment.finishFragment();
		}
	}

	public void backToFragment(BaseFragment frm) {
		if (baseListFragment != null) {
			baseListFragment.backToFragment(frm);
		}
	}

	/**
	 * Not a framework callback, so a host must forward key events here. Back is always consumed,
	 * even when there is no parent to pop.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishFragment();
			return true;
		}
		return false;
	}

	/**
	 * Returns "" when there are no arguments; when the arguments lack the key, Bundle.getString
	 * gives null.
	 */
	public String getParams() {
		if (getArguments() != null) {
			return getArguments().getString(
					"key_fragment_params");
		}
		return "";
	}

	/**
	 * Wraps the result under "key_act_result" for the host, so the host must be a BaseActivity.
	 */
	public void forResult(String result) {
		Intent intent = new Intent();
		intent.putExtra("key_act_result", result);
		activity.forResult(intent);
	}

	ControlObserver observer = new ControlObserver() {
		@Override
		public void execute(BaseActivity ctx, String cmd, String param,
				ObserverCallback callback) {
			noticeReceiver(ctx, cmd, param, callback);
		}
	};
}
