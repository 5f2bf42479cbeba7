/*
 * Carries one menu or action entry: public string fields that each start as an empty string, and a
 * MenuList of nested entries for sub-menus that starts as null, each with a getter and setter.
 * Being Serializable, an item can travel in an Intent or Bundle. LoginType follows the T/F
 * convention that Controller.startAction checks, where only "F" skips login.
 */
package com.peldavan.client.sdk.core.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding or
 * removing a field stops earlier serialized items from being read back.
 */
public class ActionItem implements Serializable{
	public String ActionName = "";//动作显示文字
	public String ActionImage = "";//动作图标名称，Server端传递本地图片文件名，Server通过此文件名引用应用包中图片
	public String ImageUrl = "";
	public String SelectedImageUrl = "";
	public String ActionId = "";//动作标识，命名规则为模块英文名_ActionId
	public String DisplayType ="";//动作显示样式 (支持两种样式，tabbar的字母，toolbar的字母)  
	public String Clickable = "";//动作是否可点击，T 可用，F不可用 	此属性若没有则默认为可用
	public String LoginType = "";//登录类型，T登录状态才可用，F不需登录状态也可用
	@Deprecated
	public String EntryType = "";//入口类型，M（英文）从首页跳入菜单，M0入口为首页主菜单跳入，MOREMEUN入口为更多菜单跳入，P入口（英文）带上限制唯一的入口标识，登录页启动，S（英文）带上限制可连续启动的入口标识)/CMS内容管理系统①检查是否有子菜单（根据MenuId）；如有子菜单，跳入页面内加入第二层icon按钮；如无子菜单跳入第三层）
	public String ActionUrl = "";//动作跳转地址，EntryType类型为M,M0,MOREMEUN时，此字段存在，直接跳向该页面②。（FormName:页面名称（用drawable里icon标识区分）；IsSearch:页面是否显示搜索框(返回值F/T)）
	public String Params = "";//动作跳转传参，Key1:Value1;Key2:Value2(如为T等值时赋值Value值为1)
	/**
	 * Starts as null, not an empty list, so code walking sub-menus must check for null; each
	 * nested item may carry its own MenuList.
	 */
	public List<ActionItem> MenuList = null;
	
	public String MenuId = "";
	public String ImageSource = "";//S，标识来源于服务器的原始字符串；B，标识来源本地图片的Key值
	public String ActionHint = "";
	/**
	 * Unlike the other fields this name starts in lower case, so its setter needs this. to tell
	 * the field from the parameter.
	 */
	public String actionDisplayId = "";
	
	public ActionItem(){
		
	}

	public String getActionName() {
		return ActionName;
	}

	public void setActionName(String actionName) {
		ActionName = actionName;
	}

	public String getActionImage() {
		return ActionImage;
	}

	public void setActionImage(String actionImage) {
		ActionImage = actionImage;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getActionId() {
		return ActionId;
	}

	public void setActionId(String actionId) {
		ActionId = actionId;
	}

	public String getDisplayType() {
		return DisplayType;
	}

	public void setDisplayType(String displayType) {
		DisplayType = displayType;
	}

	public String getClickable() {
		return Clickable;
	}

	public void setClickable(String clickable) {
		Clickable = clickable;
	}

	/**
	 * The field is deprecated but these accessors are not, so callers using them get no
	 * deprecation warning.
	 */
	public String getEntryType() {
		return EntryType;
	}

	public void setEntryType(String entryType) {
		EntryType = entryType;
	}

	public String getActionUrl() {
		return ActionUrl;
	}

	public void setActionUrl(String actionUrl) {
		ActionUrl = actionUrl;
	}

	public String getParams() {
		return Params;
	}

	public void setParams(String params) {
		Params = params;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this item.
	 */
	public List<ActionItem> getMenuList() {
		return MenuList;
	}

	/**
	 * Keeps the caller's list reference, not a copy; passing null returns the item to having no
	 * sub-menu.
	 */
	public void setMenuList(List<ActionItem> menuList) {
		MenuList = menuList;
	}

	public String getLoginType() {
		return LoginType;
	}

	public void setLoginType(String loginType) {
		LoginType = loginType;
	}
	
	public String getMenuId() {
		return MenuId;
	}
	
	public void setMenuId(String menuId) {
		MenuId = menuId;
	}

	public String getImageSource() {
		return ImageSource;
	}

	public void setImageSource(String imageSource) {
		ImageSource = imageSource;
	}
	
	public String getActionHint() {
		return ActionHint;
	}

	public void setActionHint(String actionHint) {
		ActionHint = actionHint;
	}

	public String getActionDisplayId() {
		return actionDisplayId;
	}

	public void setActionDisplayId(String actionDisplayId) {
		this.actionDisplayId = actionDisplayId;
	}
	public String getSelectedImageUrl() {
		return SelectedImageUrl;
	}

	public void setSelectedImageUrl(String selectedImageUrl) {
		SelectedImageUrl = selectedImageUrl;
	}
	
}
