/*
 * Lets a plugin get an image from the camera or the gallery, optionally cropped, and returns it as
 * text through CallBackString. Each source first produces a JPEG file in a cache subdirectory.
 * handleImage may then send that file to a crop activity that writes a second file, and result
 * decodes the final file and converts the bitmap with FormatTools. Activities start through the
 * entity's ActivityInterface, whose CallBackIntent delivers each result, and files reach other
 * apps as FileProvider URIs. Cancelled or empty results end without calling the callback.
 */
package com.peldavan.client.sdk.framework.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.FormatTools;
import com.peldavan.client.sdk.framework.cache.CacheUtil;
import com.peldavan.client.sdk.framework.callback.CallBackIntent;
import com.peldavan.client.sdk.framework.callback.CallBackString;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.view.CSIIActionSheetDialog;

import java.io.File;
import java.io.InputStream;

/**
 * 拍照、相册选图及裁剪，结果以Base64文本回调
 */
public class PhotoUtil {

	private static final String TAG = "PhotoUtil";

	/** 图片缓存目录（应用cache目录下） **/
	private static final String IMAGE_DIR = "CSIIImage";

	/**
	 * Created on first use by getInstance; the class keeps no per-request fields, so one instance
	 * serves every request.
	 */
	private static PhotoUtil photoUtil = null;

	public static PhotoUtil getInstance() {
		if (photoUtil == null) {
			photoUtil = new PhotoUtil();
		}
		return photoUtil;
	}

	/**
	 * 弹出选择框：拍照或相册
	 */
	public void capture(final PluginEntity entity, final boolean crop, final CallBackString callBack) {
		new CSIIActionSheetDialog(entity.getActivity())
				.addSheetItems(new String[]{"拍照", "相册"}, new CSIIActionSheetDialog.ItemsClickListener() {
					@Override
					public void onItemClick(int which) {
						// CSIIActionSheetDialog numbers items from 1, so 1 is the camera and 2 the
						// gallery; the cancel row calls neither.
						if (which == 1) {
							takePictureCamera(entity, crop, callBack);
						} else if (which == 2) {
							takePictureStorage(entity, crop, callBack);
						}
					}
				}).show();
	}

	/**
	 * 调用相机拍照
	 */
	public void takePictureCamera(final PluginEntity entity, final boolean crop, final CallBackString callBack) {
		// The camera writes straight into this file through EXTRA_OUTPUT.
		final File photo = newImageFile(entity.getActivity(), "photo_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(entity.getActivity(), photo));
		// Grants the camera app read and write access to the FileProvider URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		entity.getActInterface().startActivityForResult(intent, new CallBackIntent() {
			@Override
			public void onResult(Intent data) {
				// 相机指定输出文件时data常为空，以文件是否写入判断结果
				handleImage(entity, photo, crop, callBack);
			}
		});
	}

	/**
	 * 调用相册选图
	 */
	public void takePictureStorage(final PluginEntity entity, final boolean crop, final CallBackString callBack) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		entity.getActInterface().startActivityForResult(intent, new CallBackIntent() {
			@Override
			public void onResult(Intent data) {
				if (data == null || data.getData() == null) {
					WebLog.d(TAG, "未选择图片");
					return;
				}
				// The picked content URI is copied into a local file so that cropping and decoding
				// work on a file in this app's cache.
				File photo = newImageFile(entity.getActivity(), "photo_");
				try {
					InputStream in = entity.getActivity().getContentResolver().openInputStream(data.getData());
					CacheUtil.getInstance().UpdateCacheFile(photo, in);
					in.close();
				} catch (Exception e) {
					WebLog.e(TAG, "读取图片失败：" + e.getMessage());
					// On a read failure the callback is never called.
					return;
				}
				handleImage(entity, photo, crop, callBack);
			}
		});
	}

	/**
	 * 清除图片缓存目录
	 */
	public void clearImageCache(Context context) {
		File dir = getImageCacheDir(context);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		// The directory is deleted after its files because File.delete removes only empty
		// directories.
		dir.delete();
	}

	// 需要裁剪时先裁剪，否则直接回调
	private void handleImage(PluginEntity entity, File photo, boolean crop, final CallBackString callBack) {
		// A missing or empty source file skips cropping, so a cancelled camera shot falls through
		// to result, which logs and stops.
		if (!crop || !hasImage(photo)) {
			result(photo, callBack);
			return;
		}
		Activity activity = entity.getActivity();
		// The crop writes to a separate file so the source stays as it was.
		final File cropFile = newImageFile(activity, "crop_");
		Uri output = getUri(activity, cropFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(getUri(activity, photo), "image/*");
		// Putting the output URI in ClipData lets the grant flags below cover it as well as the
		// input URI.
		intent.setClipData(ClipData.newRawUri("", output));
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// return-data false asks for the image in the output file rather than in the result
		// Intent, which is why the handler below ignores data.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		entity.getActInterface().startActivityForResult(intent, new CallBackIntent() {
			@Override
			public void onResult(Intent data) {
				// A cancelled crop leaves cropFile missing or empty, so result ends without a
				// callback.
				result(cropFile, callBack);
			}
		});
	}

	private void result(File file, CallBackString callBack) {
		// Checking the file before decoding tells a cancelled capture apart from a file that fails
		// to decode.
		if (!hasImage(file)) {
			WebLog.d(TAG, "未获取到图片，已取消");
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			WebLog.e(TAG, "图片解析失败：" + file.getAbsolutePath());
			return;
		}
		callBack.onResult(FormatTools.getInstance().bitmaptoString(bitmap));
	}

	private boolean hasImage(File file) {
		return file.isFile() && file.length() > 0;
	}

	private File getImageCacheDir(Context context) {
		return new File(context.getCacheDir(), IMAGE_DIR);
	}

	private File newImageFile(Context context, String prefix) {
		File dir = getImageCacheDir(context);
		dir.mkdirs();
		// The name is the prefix, then the current time in milliseconds, then .jpg.
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	private Uri getUri(Context context, File file) {
		// The authority comes from Constant.FileProvider and has to match the provider declared
		// for the app, or getUriForFile throws.
		return FileProvider.getUriForFile(context, Constant.FileProvider, file);
	}
}
