/*
 * Loading dialog with a spinner and a message that calls its OnTimeOutListener if still shown when
 * the timeout passes. createAlertDialog builds the view from the static resources set by
 * setRoundSource, show posts the timeout runnable on the main-thread handler, and dismiss removes
 * it.
 */
package com.peldavan.client.sdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavan.client.sdk.core.interf.OnTimeOutListener;

/**
 * 加载蒙版：转圈图片加提示文字；显示超过超时时间仍未关闭时回调OnTimeOutListener
 */
public class AlertDialog extends Dialog {

	/** 转圈图片和背景图片的资源id，-1时使用默认样式 **/
	private static int roundImgId = -1;
	private static int bgImgId = -1;

	private long timeout;
	private OnTimeOutListener onTimeOutListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted by show and removed by dismiss, so it fires only if the dialog is still open after
	 * the timeout.
	 */
	private Runnable timeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (onTimeOutListener != null)
				onTimeOutListener.onTimeOut(AlertDialog.this);
		}
	};

	public AlertDialog(Context context) {
		super(context);
	}

	public static void setRoundSource(int roundImgId, int bgImgId) {
		AlertDialog.roundImgId = roundImgId;
		AlertDialog.bgImgId = bgImgId;
	}

	public static AlertDialog createAlertDialog(Context context, String msg, long timeout, OnTimeOutListener listener) {
		AlertDialog dialog = new AlertDialog(context);
		dialog.timeout = timeout;
		dialog.onTimeOutListener = listener;
		// Must come before setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window so only the layout's own background, rounded by default, is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = dip2px(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		// Resource ids are read at creation, so setRoundSource only affects dialogs built
		// afterwards.
		if (bgImgId != -1) {
			layout.setBackgroundResource(bgImgId);
		} else {
			GradientDrawable gd = new GradientDrawable();
			// Default background: semi-transparent black with 8 dp corners.
			gd.setColor(Color.parseColor("#CC000000"));
			gd.setCornerRadius(dip2px(context, 8));
			layout.setBackgroundDrawable(gd);
		}

		View round;
		if (roundImgId != -1) {
			ImageView roundImg = new ImageView(context);
			roundImg.setImageResource(roundImgId);
			// One turn per second around the image centre, repeating forever at constant speed.
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			roundImg.startAnimation(rotate);
			round = roundImg;
		} else {
			round = new ProgressBar(context);
		}
		layout.addView(round);

		TextView msgTv = new TextView(context);
		msgTv.setText(msg);
		msgTv.setTextColor(Color.WHITE);
		msgTv.setTextSize(16);
		msgTv.setPadding(0, dip2px(context, 10), 0, 0);
		layout.addView(msgTv);

		dialog.setContentView(layout);
		return dialog;
	}

	@Override
	public void show() {
		super.show();
		// Cleared first so calling show again restarts the countdown, in milliseconds, instead of
		// queuing a second one.
		handler.removeCallbacks(timeOutRunnable);
		handler.postDelayed(timeOutRunnable, timeout);
	}

	@Override
	public void dismiss() {
		// Removed before dismissing so the listener never runs for a closed dialog.
		handler.removeCallbacks(timeOutRunnable);
		super.dismiss();
	}

	private static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest, e.g. 10 dp at density 1.33 gives 13.8, truncated to 13.
		return (int) (dipValue * scale + 0.5f);
	}
}
