/*
 * Holds shared SDK settings: feature flags, the server address, request and notice names, intent
 * and bundle keys, and UI identifiers. Non-final fields are plain public statics, so any code can
 * reassign them at runtime, and every later reader sees the new value.
 */
package com.peldavan.client.sdk.core.util;

import java.util.Map;

public class Constant {

	/**
	 * Runtime state and switches. isLogin starts false, and the security checks default to on
	 * except isCheckTamper.
	 */
	public static boolean isLogin = false;
	public static boolean isDebug = false;
	public static boolean isNative = false;
	public static boolean isCheckTamper = false;//进程校验码

	/**
	 * 是否模拟器
	 */
	public static boolean IsEmulatorCheck = true;
	/**
	 * 是否屏幕抓屏
	 */
	public static boolean IsPreventScreenShot = true;
	/**
	 * 是否防后台判断
	 */
	public static boolean IsTaskBackgrounderCheck = true;

	public static boolean needAlarm = true;

	/**
	 * 后台运行是否提示
	 */
	public static boolean IsBackgroundHint = true;

	/**
	 * 下载压缩包时是否提示
	 */
	public static boolean isShowZipHintDialog = false;
	/**
	 * 后台运行提示语
	 */
	public static String ALarmText="您的应用程序已经进入后台运行！";

	public static String Ip = "http://203.0.113.10:9082/Product_pweb/";

	public static final String IS_NOT_FIRST_START = "is_not_first_start";
	
	public static String InterpolatedInfo = "";
	
	public static int AlertImgRoundId = -1;
	public static int AlertImgBgId = -1;
	
	/**
	 * 更新
	 */
	public static final String Trade_UpDate = "ClientVersionQry.do";
	public static final String Trade_MenuData = "GetMenuData.do";

	/**
	 * Bundle and intent key strings; the writing side and the reading side must use the same
	 * constant for a value to be found.
	 */
	public static final String KEY_FGTYPE = "fragment_type";
	public static final String BUNDLE_MENUITEM_KEY = "actionitem";
	public static final String KEY_ACTIVITY_RESULT_PARAMS = "key_act_result";
	public static final String KEY_FRAGMENT_CLASSNAME = "key_fragment_classname";
	public static final String KEY_FRAGMENT_PARAMS = "key_fragment_params";

	/**
	 * 通信超时时间
	 */
	public static long timeout=65*1000;

	public static final String ACTION_LOGIN_TRUE = "T";

	public final static String ACTION_LOGIN_FALSE = "F";

	/**
	 * Notice names follow a Group|Action pattern, with the part before the bar naming an area such
	 * as Control, Global, Loading or Secure.
	 */
	public static final String NOTICE_CONTROL_EXIT = "Control|Exit";

	public static final String NOTICE_CONTROL_INIT = "Control|Init";

	public static final String NOTICE_GLOBAL_LOGOUT = "Global|Logout";

	public static final String NOTICE_GLOBAL_LOGIN = "Global|login";

	public static final String NOTICE_GLOBAL_AWAKE = "Global|Awake";

	public static final String NOTICE_LOADING_FINISH = "Loading|Finish";

	public static final String SECURE_ISEMULATOR = "Secure|IsEmulator";

	public static final String SECURE_TASKBACKGROUNDER = "Secure|TaskBackgrounder";

	/**
	 * Unlike the notice names, these three action names are non-final and can be reassigned.
	 */
	public static String ACTION_LOADING_START = "Loading_SplashScreen";
	public static String ACTION_AUTH_LOGIN = "Auth_Login";
	public static String PLUGIN_UI_START = "CPUI/StartUI";

	/**
	 * 广告
	 */
	public static final String ID_UI_HOME_ADVERTISEMENTLIST = "UI_Home_AdvertisementList";
	/**
	 * 新闻
	 */
	public static final String ID_UI_HOME_NEWSLIST = "UI_Home_NewsList";

	/**
	 * 首页菜单
	 */
	public static final String ID_UI_HOME_MENULIST = "UI_Home_MenuList";
	/**
	 * 分类菜单
	 */
	public static final String ID_UI_MOBILE_MENULIST = "UI_Mobile_MenuList";

	/**
	 * 更多
	 */
	public static final String ID_UI_MORE_MENULIST = "UI_MoreMgmt_MenuList";
	/**
	 * 热点
	 */
	public static final String ID_UI_HOME_PUSHINGMENULIST = "UI_Home_PushingMenuList";

	/**
	 * 收藏
	 */
	public static final String ID_UI_MYFAVORITE_MENULIST = "UI_MyFavorite_MenuList";
	
	/**
	 * 侧边栏
	 */
	public static final String ID_UI_RIGHT_MENULIST = "UI_Right_MenuList";

	public static String FileProvider="framework.cache.provider";

	/**
	 * Both maps start as null and stay null until other code assigns them, so readers must handle
	 * null.
	 */
	public static Map<String, String> menuDataParams = null;
	public static Map<String, String> updateParams = null;

	/* 手输日期 */

	/** 手输日期起始年份 **/
	public static int CPWidget_DatePicker_StartYear=1990;
	/** 手输日期结束年份 **/
	public static int CPWidget_DatePicker_EndYear=2100;

	/**
	 * Hint texts for downloading and updating a zip package; they are non-final, so they can be
	 * replaced.
	 */
	public static String downloadZipHint = "正在更新，请稍候...";

	public static String updateZipHint = "正在解读，请稍候...";

}
