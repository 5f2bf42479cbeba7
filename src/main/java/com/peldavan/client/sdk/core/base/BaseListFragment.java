/*
 * Fragment that hosts a page stack in its own FrameLayout through the child fragment manager.
 * startFragment replaces the visible page and can push a named back-stack entry, finishFragment
 * pops one entry or finishes the activity when none is left, and backToFragment pops to a page
 * found by its tag. Key events go to whichever child page is shown.
 */
package com.peldavan.client.sdk.core.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldavan.client.sdk.core.interf.FragmentInterface;

/**
 * 在自己的容器中通过ChildFragmentManager管理子BaseFragment的页面栈
 */
public abstract class BaseListFragment extends BaseFragment implements FragmentInterface {

	/**
	 * 子Fragment容器的id，只需在本Fragment的布局中唯一
	 */
	private final int FragmentContentId = 4439;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout content = new FrameLayout(getActivity());
		// startFragment, getCurrentFragment and the child manager address the container only
		// through this id.
		content.setId(FragmentContentId);
		return content;
	}

	/**
	 * 当前显示的子Fragment
	 */
	private Fragment getCurrentFragment() {
		return getChildFragmentManager().findFragmentById(FragmentContentId);
	}

	@Override
	public void startFragment(BaseFragment fragment, boolean addToBackStack) {
		// 以实例区分的tag同时作为返回栈记录的名字，backToFragment据此回退
		String tag = fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(FragmentContentId, fragment, tag);
		if (addToBackStack) {
			ft.addToBackStack(tag);
		}
		// Allows the commit even after the activity saved its state; the change may then be lost
		// if that state is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void finishFragment() {
		FragmentManager fm = getChildFragmentManager();
		// Pops the top page; with no entries left, finishing the activity is the only way back.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void backToFragment(BaseFragment fragment) {
		FragmentManager fm = getChildFragmentManager();
		// Searches from the top; with names [A, B, C], asking for B pops C only, because flags 0
		// leave the matched entry in place.
		for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
			if (fm.getBackStackEntryAt(i).getName().equals(fragment.getTag())) {
				fm.popBackStack(fm.getBackStackEntryAt(i).getId(), 0);
				return;
			}
		}
		// 不在返回栈中的是最底层的页面：全部弹出
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按键交给当前子页面；没有子页面时返回键结束本页面栈
		Fragment current = getCurrentFragment();
		// Also falls through when the shown child is not a BaseFragment.
		if (current instanceof BaseFragment) {
			return ((BaseFragment) current).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
