/*
 * Builds the root page by reflection once its activity exists and shows it through the inherited
 * page stack; it takes no notices.
 */
package com.peldavan.client.sdk.core.control;

import android.os.Bundle;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.base.BaseFragment;
import com.peldavan.client.sdk.core.base.BaseListFragment;
import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.LogUtil;

/**
 * ActionActivity的页面栈：根页面为参数key_fragment_classname指定的BaseFragment
 */
public class ActionFragment extends BaseListFragment {

	private static final String TAG = "ActionFragment";

	public static ActionFragment newInstance() {
		return new ActionFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String className = getArguments().getString(Constant.KEY_FRAGMENT_CLASSNAME);
		try {
			// The class needs a public no-argument constructor; a missing or wrong class name, or
			// one that is not a BaseFragment, lands in the catch and leaves the stack empty.
			BaseFragment fragment = (BaseFragment) Class.forName(className).newInstance();
			// 根页面拿到同样的参数，getParams读取key_fragment_params
			fragment.setArguments(getArguments());
			// No back-stack entry for the root, so finishFragment from it finishes the activity.
			startFragment(fragment, false);
		} catch (Exception e) {
			LogUtil.e(TAG, "无法创建页面：" + className + "，" + e);
		}
	}

	@Override
	public void noticeReceiver(BaseActivity ctx, String cmd, String param,
			ObserverCallback callback) {
	}
}
