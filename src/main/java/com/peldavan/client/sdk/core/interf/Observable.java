/*
 * Holds a list of observers for subclasses, guarded by locking on the list itself.
 */
package com.peldavan.client.sdk.core.interf;

import java.util.ArrayList;

/**
 * 观察者列表；注销未注册的观察者时不做任何事。
 */
public abstract class Observable<T> {

	protected final ArrayList<T> mObservers = new ArrayList<T>();

	public void registerObserver(T observer) {
		synchronized (mObservers) {
			// A duplicate by equals is not added twice, so one unregister removes it.
			if (!mObservers.contains(observer))
				mObservers.add(observer);
		}
	}

	public void unregisterObserver(T observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}

	public void unregisterAll() {
		synchronized (mObservers) {
			mObservers.clear();
		}
	}
}
