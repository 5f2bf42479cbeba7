/*
 * Checks CSIIActivity.checkPermission under Robolectric, with CAMERA granted up front and
 * READ_CONTACTS not. answer() plays the system permission screen: it reads the request the
 * activity started, checks which names were asked, and feeds back one result. The log shows which
 * listener method ran and with what, in call order.
 */
package com.peldavan.client.sdk.framework.web;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.peldavan.client.sdk.framework.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSIIActivityTest {

	/** Plays the system's permission screen: checks what was asked and answers it. */
	private static void answer(CSIIActivity act, String[] expected, int result) {
		// The permission request appears as the next started activity, and its extras carry the
		// names that were asked.
		Intent request = shadowOf(act).getNextStartedActivity();
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertArrayEquals(expected, names);
		// The results array holds a single entry, so each call can answer only a request for one
		// permission.
		shadowOf(act).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
	}

	@Test
	public void checkPermissionRunsAtOnceWhenGrantedElseAfterTheRequest() {
		CSIIActivity act = Robolectric.buildActivity(CSIIActivity.class).setup().get();
		shadowOf(act.getApplication()).grantPermissions(CAMERA);
		final List<String> log = new ArrayList<String>();
		PermissionManager.AsynMethodListener listener = new PermissionManager.AsynMethodListener() {
			@Override
			public void executeMethod(Object... objects) {
				log.add("run" + Arrays.toString(objects));
			}

			@Override
			public void onDenied(ArrayList<String> denied) {
				log.add("denied" + denied);
			}
		};
		// CAMERA is already granted, so the test expects executeMethod to run at once with the
		// trailing arguments, giving "run[a]", and no permission screen.
		act.checkPermission(new String[]{CAMERA}, listener, "a");
		assertEquals(Arrays.asList("run[a]"), log);

		// Only READ_CONTACTS is missing, and answer() checks that the request names it alone; the
		// denial must reach onDenied with that name, and the final list shows executeMethod did
		// not run for "b".
		act.checkPermission(new String[]{CAMERA, READ_CONTACTS}, listener, "b");
		answer(act, new String[]{READ_CONTACTS}, PackageManager.PERMISSION_DENIED);
		assertEquals("denied[" + READ_CONTACTS + "]", log.get(1));

		// This time the grant comes back, so executeMethod runs after the request with "c".
		act.checkPermission(new String[]{READ_CONTACTS}, listener, "c");
		answer(act, new String[]{READ_CONTACTS}, PackageManager.PERMISSION_GRANTED);
		assertEquals(Arrays.asList("run[a]", "denied[" + READ_CONTACTS + "]", "run[c]"), log);
	}
}
