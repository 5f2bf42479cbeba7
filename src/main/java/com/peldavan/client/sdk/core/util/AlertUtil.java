/*
 * Shows toasts anchored to the bottom of the screen, and confirm or hint dialogs. Both toast
 * methods route to ToastMessage, which styles a TextView with a dark rounded background built by
 * getFilletDrawable and dip2px. The dialog methods fill in default button and title labels, then
 * hand off to WidgetManager's showAlertDialog. Each wraps the optional AlertCallBack in an
 * onAlertClickListener that skips the call when the callback is null.
 */
package com.peldavan.client.sdk.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavan.client.sdk.framework.callback.onAlertClickListener;
import com.peldavan.client.sdk.framework.manager.WidgetManager;

@SuppressLint("ResourceAsColor")
public class AlertUtil {

	/**
	 * 短样式Toast 
	 * @param context
	 * @param text
	 */
	public static void ToastMessageShort(Context context,String text){
		ToastMessage(context,text, Toast.LENGTH_SHORT);
	}
	
	/**
	 * 长样式Toast
	 * @param context
	 * @param text
	 */
	public static void ToastMessageLong(Context context,String text){
		ToastMessage(context,text, Toast.LENGTH_LONG);

	}
	
	/**
	 * 自定义样式Toast 
	 * @param context
	 * @param text
	 */
	private static void ToastMessage(Context context,String text, int time){
		// The toast uses this TextView as its whole view, so its text, white color and rounded
		// black background are all that appear.
		TextView view=new TextView(context);
		view.setText(text);
		view.setBackgroundDrawable(getFilletDrawable(context,Color.BLACK,5.0f,5.0f));
		view.setTextColor(Color.WHITE);
		Toast toast=new Toast(context);
		// Centers the toast horizontally at the bottom and raises it by a y offset of 80 pixels;
		// unlike the corner radii, this offset is not converted from dp.
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 80);
		toast.setDuration(time);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * 提示框，可取消
	 * @param activity,当前Activity.this
	 * @param message,需要提示的信息
	 * @param alertCallBack,回调接口，处理确定取消事件
	 */
	public static void ShowAlertDialog(Activity activity,String message,final AlertCallBack alertCallBack){
		// Fills in the default confirm label, cancel label and title, then delegates to the
		// six-argument overload.
		ShowAlertDialog(activity,"确定","取消","温馨提示",message,alertCallBack);
	}
	
	public static void ShowAlertDialog(Activity activity,String ok,String cal,String title,String message,final AlertCallBack alertCallBack){
		// Passes true for the flag where ShowHintDialog passes false, matching the cancellable and
		// non-cancellable labels in their doc comments. A null alertCallBack is allowed because
		// each listener method checks it first.
		WidgetManager.getInstance().showAlertDialog(activity, title, message, ok,cal,true,new onAlertClickListener() {
			
			@Override
			public void onPositive() {
				if(alertCallBack != null){
					alertCallBack.onPositive();
				}
			}
			
			@Override
			public void onNegative() {
				if(alertCallBack != null){
					alertCallBack.onNegative();
				}
			}
		});
	}
	
	/**
	 * 提示框，不可取消
	 * @param activity,当前Activity.this
	 * @param message,需要提示的信息
	 * @param alertCallBack,回调接口，处理确定取消事件
	 */
	public static void ShowHintDialog(Activity activity,String msg,final AlertCallBack alertCallBack){
		ShowHintDialog(activity,"确定","温馨提示",msg,alertCallBack);
	}
	
	/**
	 * 
	 * @param activity,当前Activity.this
	 * @param ok,确认按钮显示的文字
	 * @param title,标题
	 * @param msg,内容
	 * @param alertCallBack,回调接口，处理确定取消事件
	 */
	public static void ShowHintDialog(Activity activity,String ok,String title,String msg,final AlertCallBack alertCallBack){
		// The cancel label is empty and only the confirm label is set, yet onNegative is still
		// forwarded if WidgetManager calls it.
		WidgetManager.getInstance().showAlertDialog(activity, title, msg, ok,"",false,new onAlertClickListener() {
			
			@Override
			public void onPositive() {
				if(alertCallBack != null){
					alertCallBack.onPositive();
				}
			}
			
			@Override
			public void onNegative() {
				if(alertCallBack != null){
					alertCallBack.onNegative();
				}
			}
		});
	}

	/**
	 * Each radius is given in dp and converted to pixels; the eight values set the top two corners
	 * from upRadius and the bottom two from downRadius, two values per corner.
	 */
	private static GradientDrawable getFilletDrawable(Context context,int color, float upRadius, float downRadius){
		GradientDrawable gd = new GradientDrawable();//创建drawable
		gd.setColor(color);
		upRadius=dip2px(context,upRadius);
		downRadius=dip2px(context,downRadius);
		float[] radii={upRadius,upRadius,upRadius,upRadius,downRadius,downRadius,downRadius,downRadius};
		gd.setCornerRadii(radii);
		// Adds a 1-pixel border; the width goes to setStroke in pixels and is not converted like
		// the radii.
		gd.setStroke(1, Color.parseColor("#2E3135"));
		return gd;
	}
	  
	/**
	 * Rounds dp to pixels by adding 0.5 before truncating. For example, 5dp at density 1.5 gives
	 * 7.5 + 0.5 = 8, and at density 2.0 gives 10.5, which truncates to 10.
	 */
	private static int dip2px(Context context, float dipValue){
		float density=context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * density + 0.5f);
	}
	
	/**
	 * 回调接口
	 */
	public interface AlertCallBack{
		void onPositive();
		void onNegative();
	}
}
