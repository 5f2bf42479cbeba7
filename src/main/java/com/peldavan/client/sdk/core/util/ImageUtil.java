/*
 * Lazily created singleton that builds state-list backgrounds, either a darkened copy for the
 * pressed state or a second drawable for checked and pressed.
 */
package com.peldavan.client.sdk.core.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 控件背景的点击效果
 */
public class ImageUtil {

	private static ImageUtil imageUtil = null;

	public static ImageUtil getInstance() {
		if (imageUtil == null) {
			imageUtil = new ImageUtil();
		}
		return imageUtil;
	}

	/**
	 * 按下时显示变暗的同一张图片
	 */
	public StateListDrawable getStateListDrawable(Drawable normal) {
		// A new mutated copy, so the color filter does not also tint the normal drawable that
		// shares its state.
		Drawable pressed = normal.getConstantState().newDrawable().mutate();
		// MULTIPLY with gray darkens each channel, e.g. white 255 becomes 136.
		pressed.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		// The empty state set matches anything and a state list takes the first match, so it must
		// stay last.
		drawable.addState(new int[]{}, normal);
		return drawable;
	}

	/**
	 * 选中或按下时显示pressed，否则显示normal
	 */
	public StateListDrawable getRadioButtonBg(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// Either checked or pressed alone selects the pressed drawable.
		drawable.addState(new int[]{android.R.attr.state_checked}, pressed);
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		drawable.addState(new int[]{}, normal);
		return drawable;
	}
}
