/*
 * Drives AlertUtil's confirm, hint and toast helpers and WidgetManager's list and date dialogs on
 * a Robolectric activity. Each test presses dialog buttons and checks which callbacks fired. Every
 * callback appends to the shared got list, so a test's last assertion checks both how many
 * callbacks ran and their order.
 */
package com.peldavan.client.sdk.core.util;

import static com.peldavan.client.sdk.TestSupport.click;
import static com.peldavan.client.sdk.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavan.client.sdk.framework.manager.WidgetManager;
import com.peldavan.client.sdk.framework.widget.datepicker.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertUtilTest {
	/**
	 * JUnit builds a new test instance for each test, so this list starts empty every time.
	 */
	private final List<String> got = new ArrayList<>();
	/**
	 * Records onPositive as "ok" and onNegative as "no", so one list shows which button was
	 * pressed and in what order.
	 */
	private final AlertUtil.AlertCallBack callBack = new AlertUtil.AlertCallBack() {
		@Override
		public void onPositive() {
			got.add("ok");
		}

		@Override
		public void onNegative() {
			got.add("no");
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void alertHasTwoClosingButtonsAndHintOneNotCancellable() {
		AlertUtil.ShowAlertDialog(activity, "确认转账？", callBack);
		Dialog alert = ShadowDialog.getLatestDialog();
		// The two-button alert can be cancelled; the one-button hint below cannot.
		assertTrue(shadowOf(alert).isCancelable());
		click(alert, "取消");
		assertFalse(alert.isShowing());
		AlertUtil.ShowAlertDialog(activity, "确认转账？", callBack);
		click(ShadowDialog.getLatestDialog(), "确定");
		AlertUtil.ShowHintDialog(activity, "验证码已发送", callBack);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(hint).isCancelable());
		assertNull(find(hint, "取消"));
		click(hint, "确定");
		assertFalse(hint.isShowing());
		// Cancel on the first alert gave "no". Confirm on the second alert and confirm on the hint
		// each gave "ok".
		assertEquals(List.of("no", "ok", "ok"), got);
		activity.finish();
		// Once the activity is finishing, ShowHintDialog shows nothing, so the latest dialog is
		// still the earlier hint.
		AlertUtil.ShowHintDialog(activity, "不显示", callBack);
		assertSame(hint, ShadowDialog.getLatestDialog());
	}

	@Test
	public void toastShowsTheTextInItsOwnView() {
		AlertUtil.ToastMessageLong(activity, "已保存");
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("已保存", ((TextView) toast.getView()).getText().toString());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
	}

	@Test
	public void listDialogReportsTheItemFromOneAndCancelOnlyCloses() {
		WidgetManager.getInstance().showListDialog(activity, new String[]{"相册", "拍照"}, which -> got.add("" + which));
		Dialog list = ShadowDialog.getLatestDialog();
		click(list, "拍照");
		assertFalse(list.isShowing());
		WidgetManager.getInstance().showListDialog(activity, new String[]{"相册"}, which -> got.add("" + which));
		list = ShadowDialog.getLatestDialog();
		click(list, "取消");
		assertFalse(list.isShowing());
		// Items are numbered from one, so "拍照", the second entry, gave "2". Cancel on the second
		// sheet added nothing.
		assertEquals(List.of("2"), got);
	}

	@Test
	public void datePickersGiveTheDateInTheirFormat() {
		new DatePickerDialog(activity).builder("yyyy/MM/dd", got::add);
		// DatePicker months count from zero, so month 1 is February, and 2020 is a leap year with
		// a 29th.
		pick(2020, 1, 29);
		// With a null format the result uses the dashed form seen in the expected "1999-12-31".
		WidgetManager.getInstance().showDatePicker(activity, null, got::add);
		pick(1999, 11, 31);
		assertEquals(List.of("2020/02/29", "1999-12-31"), got);
	}

	/**
	 * Sets the date on the picker inside the latest AlertDialog and presses its positive button.
	 * It then runs the main looper so work queued on confirm finishes before the assertions.
	 */
	private void pick(int year, int month, int day) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(year, month, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
