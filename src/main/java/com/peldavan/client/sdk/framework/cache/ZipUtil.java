/*
 * Reads encrypted zip archives with zip4j: it opens one named entry as a stream, lists the names
 * of the non-directory entries, or drains a stream into a byte array. zipPassword keeps ZipFile
 * objects in a static map keyed by archive path, so repeated reads of one archive reuse the same
 * object; getFilePathList opens a new one each time. Both set GBK as the file-name charset before
 * reading headers, so names are decoded that way. Unencrypted archives are only logged, giving a
 * null stream or an empty list.
 */
package com.peldavan.client.sdk.framework.cache;

import com.peldavan.client.sdk.framework.util.WebLog;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZipUtil {

	public static final String TAG = "WebBridge-cache_ZipUtil";
	
	/**
	 * Entries are only ever added, so a ZipFile opened for a path stays cached for the life of the
	 * class.
	 */
	private static Map<String, ZipFile> zipFiles = new HashMap<>();

	/**
	 * 解压文件，读取zip文件流
	 * @param zipf
	 * @param password
	 * @param filePath
	 * @return
	 * @throws ZipException
	 */
	public static InputStream zipPassword(String zipf,String password, String filePath) throws ZipException {
		InputStream is = null;//文档流
		ZipFile zipFile = null;

		if (zipFiles.containsKey(zipf) && zipFiles.get(zipf) != null) {
			zipFile = zipFiles.get(zipf);
		} else {
			zipFile = new ZipFile(zipf);
			zipFiles.put(zipf, zipFile);
		}

		try {
			zipFile.setFileNameCharset("GBK");
			// An invalid archive is only logged; the code carries on, and any ZipException that
			// follows is caught below.
			if (!zipFile.isValidZipFile()) {
				WebLog.e(TAG, "zipfile:----压缩文件不合法,可能被损坏.");
			}
			if (zipFile.isEncrypted()) {
				WebLog.d(TAG, "zip输入密码");
				zipFile.setPassword(password.toCharArray());
				WebLog.d(TAG, "获取文件头信息");
				List<FileHeader> headerList = zipFile.getFileHeaders();
				WebLog.d(TAG, "获取文件头信息完成");
				WebLog.d(TAG, "开始遍历----" + filePath);
				for (FileHeader fileHeader : headerList) {
					if (!fileHeader.isDirectory()) {
						// The name is compared exactly as stored in the archive, including any
						// folder prefix; for example "www/index.html" does not match "index.html".
						if (filePath.equals(fileHeader.getFileName())){
							WebLog.d(TAG,"锁定资源--文件头:----"+fileHeader.getFileName());
							is = zipFile.getInputStream(fileHeader);
							return is;
						}
					}
				}
				WebLog.d(TAG,"结束遍历，未发现该资源！");
			} else {
				WebLog.e(TAG, "文件未加密");
			}
		} catch (ZipException e) {
			WebLog.e(TAG, "文件解密失败！");
			WebLog.e(TAG, "错误原因：" + e.getMessage());
		}

		return is;
	}

	/**
	 * 解压文件，读取zip中的文件列表
	 * @param zipf
	 * @param password
	 * @throws ZipException
	 */
	public static List<String> getFilePathList(File zipf,String password) throws ZipException{
		List<String> filePathList = new ArrayList<>();
		ZipFile zipFile = new ZipFile(zipf);

		try {
			zipFile.setFileNameCharset("GBK");
			if (!zipFile.isValidZipFile()) {
				WebLog.e(TAG, "zipfile:----压缩文件不合法,可能被损坏.");
			}
			if (zipFile.isEncrypted()) {
				WebLog.d(TAG, "zip输入密码");
				zipFile.setPassword(password.toCharArray());
				WebLog.d(TAG, "获取文件头信息");
				List<FileHeader> headerList = zipFile.getFileHeaders();
				WebLog.d(TAG, "获取文件头信息完成");
				for (FileHeader fileHeader : headerList) {
					if (!fileHeader.isDirectory()) {
						filePathList.add(fileHeader.getFileName());
					}
				}
				WebLog.d(TAG,"结束遍历");
			} else {
				WebLog.e(TAG, "文件未加密");
			}
		} catch (ZipException e) {
			WebLog.e(TAG, "文件解密失败！");
			WebLog.e(TAG, "错误原因：" + e.getMessage());
			throw new ZipException("错误原因：" + e.getMessage());
		}

		return filePathList;
	}

	private void setFileToZip(File zipf){
		try {
			ZipFile zFile = new ZipFile(zipf);
			zFile.setFileNameCharset("GBK");
			if (zFile.isEncrypted()) {
				zFile.setPassword("111111".toCharArray());
			}
			ZipParameters parameters = new ZipParameters();

			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

			ArrayList<File> filesToAdd = new ArrayList<File>();

			zFile.addFiles(filesToAdd, parameters);
		} catch (ZipException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Extracts every entry under UnZipPath; a failure is only printed, and the caller is not told.
	 */
	public void UnZip(ZipFile zFile, String UnZipPath){
        try {
			zFile.extractAll(UnZipPath);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }
	/**
	 * 读取stream
	 * 
	 * @param inStream
	 * @return
	 */
	public static byte[] getByte(InputStream inStream) {
		if (inStream == null) {
			return null;
		}
		byte[] b = null;
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		try {
			while ((ch = inStream.read()) != -1) {
				bytestream.write(ch);
			}
			b = bytestream.toByteArray();
			bytestream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
}
