/*
 * Routes screen actions and commands. startAction first decides whether login must come before the
 * target action, then displayAction reads the id's format: "Module_Name" opens a fragment inside
 * ActionActivity, and "plugin/method" calls into PluginManager. A lazily created static observable
 * holds ControlObserver instances, and sendNotification hands each command to all of them.
 */
package com.peldavan.client.sdk.core.control;

import android.content.Intent;
import android.os.Bundle;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.callback.IntentCallBack;
import com.peldavan.client.sdk.core.callback.ObserverCallback;
import com.peldavan.client.sdk.core.interf.ControlObserver;
import com.peldavan.client.sdk.core.interf.Observable;
import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.framework.callback.PluginCallBack;
import com.peldavan.client.sdk.framework.manager.PluginManager;

public class Controller {
	
	/**
	 * Created by the first registerObserver call; until then sendNotification, unregisterObserver
	 * and unregisterAll do nothing.
	 */
	private static ControlObservable observable;
	/**
	 * Prefix for fragment class names built in displayAction; the module part is appended in lower
	 * case.
	 */
	private static final String PackageName = "com.action.";

	/**
	 * Every registered observer receives the same command and the same callback; with none
	 * registered the command is dropped silently.
	 */
	public static void sendNotification(BaseActivity context,String cmd,String extraInfo,ObserverCallback callback){
		if(observable != null){
		
			LogUtil.d("Controller", "发送消息：指令："+cmd);
			observable.execute(context,cmd, extraInfo,callback);
		}
	}
	
	/**
	 * Only a successful result reaches the callback; a failure reported through onField is not
	 * passed on, and a null callback discards the result.
	 */
	public static void sendCommand(final BaseActivity context,String pluginName,String method,String extraInfo,final ObserverCallback callback){
		PluginManager.getInstance().callHandler(context,pluginName, method, extraInfo, new PluginCallBack() {
			@Override
			public void onResult(Object result) {
				if(callback != null)
					callback.setResult(result);
			}
			
			@Override
			public void onField(String feildMsg) {
			}
		});
	}
	
	/**
	 * Unless the user is logged in or LoginType is exactly "F" (null and empty included), the
	 * login action runs first, and the requested action follows only if Constant.isLogin is true
	 * once login reports back.
	 */
	public static void startAction(final BaseActivity activity,String LoginType,final String ActionDisplayId,final String Params,final ObserverCallback callBack) {
		if(activity == null){
			LogUtil.d("Controller", "startAction---activity为空");
		}else{
			LogUtil.d("Controller", "startAction---ActionDisplayId:"+ActionDisplayId);
			if(!Constant.isLogin && !"F".equals(LoginType)){
				displayAction(activity, Constant.ACTION_AUTH_LOGIN, "", new ObserverCallback() {
					
					@Override
					public void setResult(Object obj) {
						if(Constant.isLogin){
							displayAction(activity, ActionDisplayId, Params,callBack);
						}
					}
				});
			}else{
				displayAction(activity, ActionDisplayId, Params,callBack);
			}
		}
	}
	
	private static void displayAction(final BaseActivity activity,String ActionDisplayId,String Params,final ObserverCallback callBack){
		if(activity == null){
			LogUtil.d("displayAction", "displayAction---activity为空");
		}else{
			LogUtil.d("displayAction", "ActionDisplayId----"+ActionDisplayId);
			// The underscore test comes first, so an id holding both characters takes the fragment
			// branch. Because split drops trailing empty strings, "Home_" yields one part and is
			// rejected, as is "a_b_c" with three.
			if(ActionDisplayId.contains("_")){
				String ClassName = "";
				String[] strs = ActionDisplayId.split("_");
				if(strs.length == 2){
					// Example: "Home_Detail" becomes com.action.home.DetailFragment, which
					// ActionActivity receives by name in the bundle.
					ClassName = PackageName+strs[0].toLowerCase()+"."+strs[1]+"Fragment";
					LogUtil.d("Controller", "ClassName:"+ClassName);	
					LogUtil.d("Controller", "Params:"+Params);
					Bundle bundle = new Bundle();
					bundle.putString("key_fragment_classname", ClassName);
					bundle.putString("key_fragment_params", Params);
					
					// With a callback, the result is the key_act_result extra, or an empty string
					// when no intent or extras come back; without one the activity is started
					// plainly.
					if(callBack != null)
						activity.startAcForResult(ActionActivity.class, bundle,
								new IntentCallBack() {
									
									@Override
									public void onIntent(Intent data) {
										String reslt = "";
										if(data != null && data.getExtras() != null){
											reslt = data.getExtras().getString("key_act_result");
										}
										callBack.setResult(reslt);
									}
								});
					else
						activity.StartActivity(ActionActivity.class, bundle);
				}else{
					LogUtil.e("Controller", "startAction:ActionDisplayId格式不正确--------"+ActionDisplayId);
				}
			}else if(ActionDisplayId.contains("/")){
				String PluginName = "";
				String methodName = "";
				String[] strs = ActionDisplayId.split("/");
				// For "pay/query" the plugin is "pay" and the method "query"; any other part count
				// is only logged, and the callback is never called.
				if(strs.length == 2){
					PluginName = strs[0];
					methodName = strs[1];
					LogUtil.d("Controller", "插件名："+PluginName+"---方法名："+methodName);
					sendCommand(activity, PluginName, methodName, Params,callBack);
				}else{
					LogUtil.e("Controller", "startAction:ActionDisplayId格式不正确--------"+ActionDisplayId);
				}
			}else{
				LogUtil.e("Controller", "startAction:ActionDisplayId格式不正确--------"+ActionDisplayId);
			}
			
		}
	}
	
	public static void registerObserver(ControlObserver observer){
		if(observable == null){
			observable = new ControlObservable();
		}
		observable.registerObserver(observer);
	}
	
	public static void unregisterObserver(ControlObserver observer){
		if(observable == null){
			return;
		}
		observable.unregisterObserver(observer);
	}
	
	public static void unregisterAll(){
		if(observable == null){
			return;
		}
		observable.unregisterAll();
	}
	
	static class ControlObservable extends Observable<ControlObserver>{
		
		/**
		 * Holds the lock on the inherited observer list while calling each observer in list order
		 * on the caller's thread.
		 */
		public void execute(BaseActivity context,String cmd,String extraInfo,ObserverCallback callback) {
			synchronized (mObservers) {
				for (int i = 0; i < mObservers.size(); i++) {
					mObservers.get(i).execute(context,cmd,extraInfo,callback);
				}
			}
		}

	}

}
