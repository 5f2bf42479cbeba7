/*
 * Checks PRWebView's pull-to-refresh with synthetic drags on a 480 by 800 layout. A pull shorter
 * than the header, or one made while the web content is scrolled down, must not refresh; a pull
 * past the header fires onPullDownToRefresh once and holds the header open until
 * onPullDownRefreshComplete. The same is then checked for pulling up and the footer.
 */
package com.peldavan.client.sdk.framework.web;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldavan.client.sdk.framework.intf.OnRefreshListener;
import com.peldavan.client.sdk.framework.pullrefresh.LoadingLayout;
import com.peldavan.client.sdk.framework.pullrefresh.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PRWebViewTest {

	/**
	 * Sends DOWN, four MOVEs in equal steps 10 ms apart, then UP; from 100 to 100 + 2h the moves
	 * land at h/2, h, 3h/2 and 2h.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullsPastTheHeaderOrFooterRefreshOnceAndCompleteHidesThem() {
		PRWebView view = new PRWebView(Robolectric.buildActivity(CSIIActivity.class).setup().get());
		// Measuring and laying out first gives the header and footer real sizes, which
		// getContentSize and the scroll checks rely on.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		final List<String> heard = new ArrayList<String>();
		view.setOnRefreshListener(new OnRefreshListener<CSIIWebView>() {
			public void onPullDownToRefresh(PullToRefreshBase<CSIIWebView> v) { heard.add("down"); }
			public void onPullUpToRefresh(PullToRefreshBase<CSIIWebView> v) { heard.add("up"); }
		});
		// The test takes child 0 as the header and child 2 as the footer, with the web view
		// between them.
		LoadingLayout header = (LoadingLayout) view.getChildAt(0);
		LoadingLayout footer = (LoadingLayout) view.getChildAt(2);
		int h = header.getContentSize();

		// Half the header height is not enough, so the view must spring back to scroll 0.
		drag(view, 100, 100 + h / 2);
		assertEquals(0, view.getScrollY());
		// Content scrolled down 30 pixels means the pull goes to the web page, so nothing is
		// heard.
		view.getRefreshableView().scrollTo(0, 30);
		drag(view, 100, 100 + 2 * h);
		assertEquals("[]", heard.toString());
		view.getRefreshableView().scrollTo(0, 0);
		drag(view, 100, 100 + 2 * h);
		// The second pull comes while already refreshing and must not fire the listener again.
		drag(view, 100, 100 + 2 * h);
		assertEquals("[down]", heard.toString());
		// While refreshing, the header stays shown with the view scrolled up by its height.
		assertEquals(-h, view.getScrollY());
		assertEquals(LoadingLayout.State.REFRESHING, header.getState());
		view.onPullDownRefreshComplete();
		assertEquals(0, view.getScrollY());
		assertEquals(LoadingLayout.State.RESET, header.getState());

		// An upward drag of twice the header height from 700 must fire the pull-up listener and
		// show the footer at scroll h.
		drag(view, 700, 700 - 2 * h);
		assertEquals("[down, up]", heard.toString());
		assertEquals(h, view.getScrollY());
		view.onPullUpRefreshComplete();
		assertEquals(0, view.getScrollY());
		assertEquals(LoadingLayout.State.RESET, footer.getState());
	}
}
