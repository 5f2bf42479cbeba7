/*
 * Runs a client update: checkUpdate reads the update info and either passes at once or asks the
 * user, downloadApk streams the package into the cache directory behind a non-cancelable progress
 * dialog, and installApk hands the saved file to the system installer. Download callbacks arrive
 * off the main thread, so progress, dialog changes and download results reach the views and
 * UpdateCallBack through the main-thread handler. The callback stored by checkUpdate is the one
 * every later download result reports to.
 */
package com.peldavan.client.sdk.core.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.core.util.NetWorkUtil;
import com.peldavan.client.sdk.framework.cache.CacheUtil;
import com.peldavan.client.sdk.framework.callback.onAlertClickListener;
import com.peldavan.client.sdk.framework.entity.UpDateInfo;
import com.peldavan.client.sdk.framework.view.CSIIAlertDialog;
import com.peldavan.client.sdk.framework.view.ViewUtil;
import com.peldavan.client.sdk.network.okhttp.callback.ResultStreamCallback;

import java.io.File;
import java.io.InputStream;

import okhttp3.Request;

/**
 * 客户端版本更新：提示、下载安装包并打开安装界面
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final String APK_NAME = "update.apk";
	private Context context;
	private UpdateCallBack callBack;
	private Dialog downloadDialog;
	private ProgressBar progress;
	private TextView progressTv;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * IsUpdate为"0"时有新版本；UpdateMode为"0"时强制更新
	 */
	public void checkUpdate(final UpDateInfo info, UpdateCallBack updateCallBack) {
		// Stored before any branch because the dialog buttons and download callbacks report to
		// this field later; a second checkUpdate replaces it.
		callBack = updateCallBack;
		// Any other value, null included, counts as no update and passes at once.
		if (!"0".equals(info.getIsUpdate())) {
			callBack.updatePass();
			return;
		}
		final boolean isForce = "0".equals(info.getUpdateMode());
		String msg = info.getUpdateHint() + "\n最新版本：" + info.getUpdateVersionName();
		// On a forced update the negative button is labelled as quitting and reports failure;
		// otherwise it passes the update.
		CSIIAlertDialog.createAlertDialog(context, "更新提示", msg, "更新", isForce ? "退出" : "取消", true, new onAlertClickListener() {
			@Override
			public void onPositive() {
				downloadApk(info.getUpdateUrl());
			}

			@Override
			public void onNegative() {
				if (isForce) {
					callBack.UpdateFailure();
				} else {
					callBack.updatePass();
				}
			}
		}).show();
	}

	/**
	 * 下载安装包，显示下载进度
	 */
	private void downloadApk(String url) {
		downloadDialog = new AlertDialog.Builder(context).create();
		// Not cancelable, so the user cannot leave while the download runs; only the success or
		// failure path dismisses it.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		progress = ViewUtil.getProgressBar(context);
		progressTv = new TextView(context);
		progressTv.setText("0%");
		progressTv.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(progress);
		layout.addView(progressTv);
		downloadDialog.getWindow().setContentView(ViewUtil.getDownLoadView(context, "正在下载新版本，请稍候...", layout, "", null));
		// The same fixed file name in the app's cache directory is used for every download.
		final File apkFile = new File(context.getCacheDir(), APK_NAME);
		NetWorkUtil.getInstance(context).requestStreamAsyn(url, TAG, null, new ResultStreamCallback() {
			@Override
			public void onResponse(InputStream response) {
				// Saving happens on the thread that delivered the stream; only the dialog and the
				// installer start are moved to the main thread.
				if (!CacheUtil.getInstance().UpdateCacheFile(apkFile, response)) {
					LogUtil.e(TAG, "安装包保存失败");
					downloadFailure();
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						installApk(apkFile);
					}
				});
			}

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.e(TAG, "安装包下载失败：" + e);
				downloadFailure();
			}

			@Override
			public void downloadProgress(final float p, boolean done) {
				// 读流在网络线程，界面在主线程更新
				handler.post(new Runnable() {
					@Override
					public void run() {
						// p is a fraction, e.g. 0.456 becomes 45 on the bar and "45%" in the text.
						progress.setProgress((int) (p * 100));
						progressTv.setText((int) (p * 100) + "%");
					}
				});
			}
		});
	}

	private void downloadFailure() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread, where the dialog was shown, and closes it before
				// reporting failure.
				downloadDialog.dismiss();
				callBack.UpdateFailure();
			}
		});
	}

	/**
	 * 打开系统安装界面
	 */
	private void installApk(File apkFile) {
		// The file is shared through a content uri under the Constant.FileProvider authority
		// rather than a file path.
		Uri uri = FileProvider.getUriForFile(context, Constant.FileProvider, apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Read permission lets the installer open that uri; NEW_TASK is needed when the context is
		// not an Activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public interface UpdateCallBack {
		void updatePass();

		void UpdateFailure();
	}
}
