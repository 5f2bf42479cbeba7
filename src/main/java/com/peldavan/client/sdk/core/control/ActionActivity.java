/*
 * Hosts one ActionFragment in a FrameLayout created in code and gives the fragment this activity's
 * intent extras. Each key event goes to that fragment first, and default handling runs only when
 * the fragment does not consume it.
 */
package com.peldavan.client.sdk.core.control;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.callback.ObserverCallback;

public class ActionActivity extends BaseActivity {

	/**
	 * View id given to the container and also used as the replace target, so the two must match.
	 */
	private final int FragmentListContentId = 4438;
	private ActionFragment actionFg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(baseAt);
		container.setId(FragmentListContentId);
		setContentView(container);
		actionFg = ActionFragment.newInstance();
		actionFg.setArguments(this.getIntent().getExtras());
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(FragmentListContentId, actionFg);
		// Allows the commit even after the activity's state has been saved, where commit() would
		// throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void noticeReceiver(BaseActivity ctx, String cmd, String param,
			ObserverCallback callback) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (actionFg.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
