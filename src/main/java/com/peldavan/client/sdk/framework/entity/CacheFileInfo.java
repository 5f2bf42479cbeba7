/*
 * Holds the details of one cached archive as strings: name, length, MD5, password, version,
 * download URL, and two pairs of update flags. Every field starts as "", so a getter returns ""
 * rather than null until its field is set. Setters store the value as given, except setFileLenth,
 * which appends "". Nothing is parsed or validated here: status values stay text, and comparing
 * them is left to callers.
 */
package com.peldavan.client.sdk.framework.entity;

/**
 * \u7f13\u5b58\u6587\u4ef6s\u4fe1\u606f
 */
public class CacheFileInfo {

	private String FileName = "";// \u538b\u7f29\u6587\u4ef6\u540d\u79f0
	private String FileLenth = "";/* \u6587\u4ef6\u5927\u5c0f\u5355\u4f4d\uff1aKB */
	/**
	 * Stored as given; nothing here checks it against any file.
	 */
	private String FileMD5 = "";
	/**
	 * Kept as a String, the form ZipUtil.zipPassword accepts before calling toCharArray on it.
	 */
	private String FilePassword = "";
	private String FileVersion = "";// \u538b\u7f29\u5305\u7248\u672c
	private String FileDownloadUrl = "";
	/* \u662f\u5426\u9700\u8981\u66f4\u65b0\uff1a0\uff1a\u65e0\u9700\u66f4\u65b0,1:\u9700\u8981\u66f4\u65b0,2:\u6307\u5b9a\u6587\u4ef6\u9700\u8981\u66f4\u65b0 */
	private String FileUpdateStatus = "";
	/* \u662f\u5426\u9700\u8981\u5f3a\u5236\u66f4\u65b0\uff1a0\uff1a\u65e0\u9700\u5f3a\u5236\u66f4\u65b0,1: \u9700\u8981\u5f3a\u5236\u66f4\u65b0 */
	private String FileForceUpdateStatus = "";
	/* \u662f\u5426\u9700\u8981\u66f4\u65b0\uff1a0\uff1a\u65e0\u9700\u66f4\u65b0,1:\u9700\u8981\u66f4\u65b0,2:\u6307\u5b9a\u6587\u4ef6\u9700\u8981\u66f4\u65b0 */
	private String ZipUpdate = "";
	/* \u662f\u5426\u9700\u8981\u5f3a\u5236\u66f4\u65b0\uff1a0\uff1a\u65e0\u9700\u5f3a\u5236\u66f4\u65b0,1: \u9700\u8981\u5f3a\u5236\u66f4\u65b0 */
	private String ZipForceUpdate = "";

	public CacheFileInfo (){}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFileLenth() {
		return FileLenth;
	}

	public void setFileLenth(String fileLenth) {
		// Appending "" turns null into the text "null", while "12" is stored as "12".
		FileLenth = fileLenth + "";
	}

	public String getFileMD5() {
		return FileMD5;
	}

	public void setFileMD5(String fileMD5) {
		// Unlike setFileLenth, these setters store null as null, so a getter can return null after
		// being set that way.
		FileMD5 = fileMD5;
	}

	public String getFilePassword() {
		return FilePassword;
	}

	public void setFilePassword(String filePassword) {
		FilePassword = filePassword;
	}

	public String getFileVersion() {
		return FileVersion;
	}

	public void setFileVersion(String fileVersion) {
		FileVersion = fileVersion;
	}

	public String getFileDownloadUrl() {
		return FileDownloadUrl;
	}

	public void setFileDownloadUrl(String fileDownloadUrl) {
		FileDownloadUrl = fileDownloadUrl;
	}

	public String getFileUpdateStatus() {
		return FileUpdateStatus;
	}

	public void setFileUpdateStatus(String fileUpdateStatus) {
		FileUpdateStatus = fileUpdateStatus;
	}

	public String getFileForceUpdateStatus() {
		return FileForceUpdateStatus;
	}

	public void setFileForceUpdateStatus(String fileForceUpdateStatus) {
		FileForceUpdateStatus = fileForceUpdateStatus;
	}

	public String getZipUpdate() {
		return ZipUpdate;
	}

	public void setZipUpdate(String zipUpdate) {
		ZipUpdate = zipUpdate;
	}

	public String getZipForceUpdate() {
		return ZipForceUpdate;
	}

	public void setZipForceUpdate(String zipForceUpdate) {
		ZipForceUpdate = zipForceUpdate;
	}

}
