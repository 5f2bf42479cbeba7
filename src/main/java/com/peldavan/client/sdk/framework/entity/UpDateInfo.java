/*
 * Holds the answer to a client update check as six plain strings, each starting as the empty
 * string so that a getter returns null only if a setter stored null; callers fill and read it
 * through the paired getters and setters.
 */
package com.peldavan.client.sdk.framework.entity;

/**
 * 客户端版本更新信息
 */
public class UpDateInfo {

	/**
	 * All flags are kept as raw text and nothing here reads their values, so callers decide what
	 * each string means.
	 */
	private String IsUpdate = "";// 是否更新
	private String UpdateHint = "";// 更新提示信息
	private String UpdateUrl = "";// 更新地址
	private String UpdateVersionName = "";// 更新版本
	private String UpdateMode = "";// 是否强制更新
	private String InterpolatedFlag = "";// 是否被篡改

	public String getIsUpdate() {
		return IsUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		IsUpdate = isUpdate;
	}

	public String getUpdateHint() {
		return UpdateHint;
	}

	public void setUpdateHint(String updateHint) {
		UpdateHint = updateHint;
	}

	public String getUpdateUrl() {
		return UpdateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		UpdateUrl = updateUrl;
	}

	public String getUpdateVersionName() {
		return UpdateVersionName;
	}

	public void setUpdateVersionName(String updateVersionName) {
		UpdateVersionName = updateVersionName;
	}

	public String getUpdateMode() {
		return UpdateMode;
	}

	public void setUpdateMode(String updateMode) {
		UpdateMode = updateMode;
	}

	public String getInterpolatedFlag() {
		return InterpolatedFlag;
	}

	public void setInterpolatedFlag(String interpolatedFlag) {
		InterpolatedFlag = interpolatedFlag;
	}
}
