/*
 * Checks for updates: the app's version, signature and local cached zip list, plus any extra
 * params from Constant.updateParams, are posted to a server, and the reply is kept in a shared
 * static string. The network callbacks and the background download thread report back through one
 * Handler by message code, which drives decoding, progress display, failure and the final success
 * call. Once UpdateManager passes the app version check, the server's zips marked for update are
 * offered through an alert or a custom UpdateListener, or downloaded at once, one after another on
 * a single-thread executor. checkAppUpdate must run first because it sets the context, callback
 * and reply that the later steps read.
 */
package com.peldavan.client.sdk.core.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavan.client.sdk.core.util.Constant;
import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.core.util.NetWorkUtil;
import com.peldavan.client.sdk.framework.callback.onAlertClickListener;
import com.peldavan.client.sdk.framework.entity.CacheFileInfo;
import com.peldavan.client.sdk.framework.entity.UpDateInfo;
import com.peldavan.client.sdk.framework.manager.CacheManager;
import com.peldavan.client.sdk.framework.manager.WidgetManager;
import com.peldavan.client.sdk.framework.util.DeviceUtil;
import com.peldavan.client.sdk.framework.view.ViewUtil;
import okhttp3.Request;
import com.peldavan.client.sdk.network.okhttp.callback.ResultStreamCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    /**
     * Shared instance, created lazily by getInstance and reused by later checks.
     */
    private static UpdateUtil updateUtil = null;
    private Context context;
    /**
     * Raw server reply. checkAppUpdate clears it, and it stays empty if the request errors. It is
     * passed unchanged to CheckUpdateCallBack.onSuccess.
     */
    private static String result = "";
    private static JSONObject params = null;
    private static String url = "";
    private Dialog downloadDialog;
    /**
     * Number of zips in the current download. Progress is measured in zip units from 0 to this
     * value.
     */
    private int cacheSize = 0;
    /**
     * Index of the zip being downloaded. The worker loop writes it and the progress callback adds
     * it to the per-zip fraction.
     */
    private int count = 0;
    private TextView progressTv;
    private ProgressBar progress;
    private LinearLayout dialogContentView;
    private static final String KEY_COUNT = "key_count";
    /**
     * A single thread makes the zips download one at a time, in list order.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private CheckUpdateCallBack callBack;

    private UpdateListener listener;

    /**
     * Message codes: 0 decodes the reply, 1 updates download progress, 2 reports a download
     * failure, 3 closes the dialog and reports success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    decodeTradeData();
                    break;
                case 1:
                    View hintView = dialogContentView.findViewWithTag("titleTag");
                    if (hintView != null && hintView instanceof TextView) {
                        ((TextView) hintView).setText(Constant.downloadZipHint);
                    }
                    // The value is the zip index plus the current zip's fraction. For example,
                    // with 3 zips and the second one half done, it is 1 + 0.5 = 1.5.
                    float count = msg.getData().getFloat(KEY_COUNT);
                    if (count < cacheSize) {
                        // Rounds to two decimals, turns the value into a percentage string and
                        // cuts it to 5 characters. For example, 1.5 of 3 gives "50.0" and 1 of 3
                        // gives 33.333332, which is cut to "33.33".
                        float b = Math.round(count * 100f) / 100f;
                        String str = b / cacheSize * 100 + "";
                        if (str.length() > 5) {
                            str = str.substring(0, 5);
                        }
                        progressTv.setText(str + "%");
                        progress.setProgress((int) (count / cacheSize * 100));
                    } else if (count == cacheSize) {
                        progressTv.setText("100%");
                        progress.setProgress((int) (count / cacheSize * 100));
                        if (hintView != null && hintView instanceof TextView) {
                            ((TextView) hintView).setText(Constant.updateZipHint);
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadDialog.dismiss();
                                if (callBack != null) {
                                    callBack.onSuccess(result);
                                }
                            }
                        }, 1000);
                    }
                    break;
                case 2:
                    // A shut-down executor rejects new tasks, so a fresh one is created here so
                    // that a later downloadZip call can still run.
                    singleThreadExecutor.shutdown();
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                    downloadDialog.dismiss();
                    if (callBack != null) {
                        callBack.onFaild("通讯异常，请检查网络！");
                    }
                    break;
                case 3:
                    downloadDialog.dismiss();
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }
                    break;
            }
        }
    };

    public static UpdateUtil getInstance() {
        if (null == updateUtil) {
            updateUtil = new UpdateUtil();
        }
        return updateUtil;
    }

    /**
     * 版本更新检查
     */
    public void checkAppUpdate(Context activity, String urlStr, final CheckUpdateCallBack checkUpdateCallBack) {
        // These shared fields are read later by decodeTradeData, the dialogs and the handler.
        // result is cleared so a reply from an earlier check is never decoded again.
        context = activity;
        callBack = checkUpdateCallBack;
        url = urlStr;
        result = "";
        // With no network, the check fails at once and no request is sent.
        if (!DeviceUtil.IsNetWork(context)) {
            checkUpdateCallBack.onFaild("网络未开启,请检查网络！");
            return;
        }
        Map<String, String> signatrueMap = DeviceUtil.getAPKMD5Info(context);
        params = new JSONObject();
        try {
            params.put("ClientType", "0");
            params.put("ClientVersionId", DeviceUtil.getVersionCode(context));
            params.put("ClientSignature", signatrueMap.get("APKMD5_FLAG"));
            // Each cached zip is described by name, size, MD5 and version so the server can
            // compare them with its own list.
            List<CacheFileInfo> infos = CacheManager.getInstance().getCacheFileList(context);
            JSONArray jsonArray = new JSONArray();
            for (CacheFileInfo info : infos) {
                JSONObject json = new JSONObject();
                json.put("ZipId", info.getFileName());
                json.put("ZipSize", info.getFileLenth());
                json.put("ZipSignature", info.getFileMD5());
                json.put("ZipVersionId", info.getFileVersion());
                jsonArray.put(json);
            }
            params.put("LocalZipList", jsonArray);
            //添加app业务自定义参数
            if (Constant.updateParams != null) {
                for (String key : Constant.updateParams.keySet()) {
                    params.put(key, Constant.updateParams.get(key));
                }
            }
        } catch (JSONException e) {
            // A JSON error here is only printed, and the request is still sent with whatever was
            // added before it.
            e.printStackTrace();
        }
        NetWorkUtil.getInstance(activity).requestPost(url, Integer.valueOf(6), params.toString(), new NetWorkUtil.ResultCallBack() {

            // Both the error and success paths post message 0. After an error result is still
            // empty, so decoding reports the connection failure.
            @Override
            public void onError(Object error) {
                if (error != null) {
                    LogUtil.e(TAG, error.toString());
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    result = response.toString();
                }
                LogUtil.d(TAG, "版本更新报文：" + result);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 解析服务器的返回 该方法调用在主线程
     */
    public void decodeTradeData() {
        LogUtil.d(TAG, "解析服务器返回报文！");
        JSONObject data = null;
        // An empty or malformed reply fails here and ends the check with a failure message.
        try {
            data = new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onFaild("无法连接服务器，请检查您的网络连接！");
            }
            return;
        }

        // Only this _RejCode value continues to the version checks. Any other value ends with the
        // connection failure message.
        if ("000000".equals(data.optString("_RejCode"))) {
            final UpdateManager updateManager = new UpdateManager(context);
            UpDateInfo upDateInfo = new UpDateInfo();
            upDateInfo.setIsUpdate(data.optString("ClientUpdate"));   //是否更新
            upDateInfo.setUpdateHint(data.optString("HintMessage"));  // 更新提示信息
            upDateInfo.setUpdateUrl(data.optString("ClientVersionURL")); //更新地址
            upDateInfo.setUpdateVersionName(data.optString("ClientVersionName")); // 更新版本
            upDateInfo.setUpdateMode(data.optString("ForceUpdate"));
            upDateInfo.setInterpolatedFlag(data.optString("InterpolatedFlag"));

            // When tamper checking is on and the server sets InterpolatedFlag to "1", the check
            // stops. Constant.InterpolatedInfo replaces the default message when it is not empty.
            if (Constant.isCheckTamper && "1".equals(upDateInfo.getInterpolatedFlag())) {
                LogUtil.e(TAG, "客户端被篡改!");
                if (callBack != null) {
                    if (Constant.InterpolatedInfo.equals("")) {
                        callBack.onFaild("客户端安全信息不一致，可能已经被篡改，请重新下载客户端！");
                    } else {
                        callBack.onFaild(Constant.InterpolatedInfo);
                    }
                }
                return;
            } else {
                LogUtil.d(TAG, "检测客户端版本更新");
                // The zip list is read now so that the asynchronous updatePass callback can use it
                // after the app version check.
                final JSONArray jsonArray = data.optJSONArray("ZipList");
                updateManager.checkUpdate(upDateInfo, new UpdateManager.UpdateCallBack() {

                    @Override
                    public void updatePass() {
                        // 无客户端更新 检测缓存更新
                        LogUtil.d(TAG, "版本更新检测通过，检测缓存文件下载列表！");
                        checkCacheUpdate(jsonArray, callBack);
                    }

                    @Override
                    public void UpdateFailure() {
                        if (callBack != null) {
                            callBack.onFaild("客户端更新失败！");
                        }
                    }
                });
            }
        } else {
            if (callBack != null) {
                callBack.onFaild("无法连接服务器，请检查您的网络连接！");
            }
        }
    }

    /**
     * 检测是否有缓存需要更新
     */

    public void checkCacheUpdate(JSONArray jsonArray, final CheckUpdateCallBack checkUpdateCallBack) {
        // Collects only the entries whose ZipUpdate is "0". An element that is not a JSON object
        // is skipped silently.
        final List<CacheFileInfo> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    if ("0".equals(json.optString("ZipUpdate"))) {
                        CacheFileInfo info = new CacheFileInfo();
                        info.setFileDownloadUrl(json.optString("ZipVersionURL"));
                        info.setFileName(json.optString("ZipId"));
                        info.setFileVersion(json.optString("ZipVersionId"));
                        info.setFilePassword(json.optString("ZipPassword"));
                        info.setZipUpdate(json.optString("ZipUpdate"));
                        info.setZipForceUpdate(json.optString("ZipForceUpdate"));
                        list.add(info);
                    }
                } catch (JSONException e) {

                }
            }
        }
        // With nothing to download, the raw reply goes straight to the success callback passed in
        // as a parameter.
        if (list.size() == 0) {
            //缓存文件无需更新
            LogUtil.d(TAG, "无缓存更新！");
            checkUpdateCallBack.onSuccess(result);
        } else {
            //有缓存文件需要更新
            JSONObject data = null;
            try {
                // The reply is parsed again to read the dialog flag and the description shown to
                // the user.
                data = new JSONObject(result);
                String ZipDiaFlag = data.optString("ZipDiaFlag");
                String ZipDescription = data.optString("ZipDescription");
                // A flag of "00" shows an alert with update and exit buttons. Choosing exit
                // reports "EXIT" through onFaild so the caller can tell it apart from errors.
                if ("00".equals(ZipDiaFlag)) {
                    //强制缓存更新
                    WidgetManager.getInstance().showAlertDialog(context, "更新提示", ZipDescription, "更新", "退出", true, new onAlertClickListener() {
                        @Override
                        public void onPositive() {
                            showZipDownloadHintDialog(list);
                        }

                        @Override
                        public void onNegative() {
                            if (callBack != null) {
                                callBack.onFaild("EXIT");
                            }
                        }
                    });
                } else {
                    //非强制更新
                    showZipDownloadHintDialog(list);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
                if (callBack != null) {
                    callBack.onFaild("无法连接服务器，请检查您的网络连接！");
                }
                return;
            }
        }
    }

    /**
     * There are three paths: the built-in confirm dialog when Constant.isShowZipHintDialog is set,
     * otherwise the custom UpdateListener, and otherwise a download without asking.
     */
    public void showZipDownloadHintDialog(final List<CacheFileInfo> list) {
        if (Constant.isShowZipHintDialog) {
            WidgetManager.getInstance().showAlertDialog(context, "更新提示", "是否更新缓存包？", "更新", "取消", true, new onAlertClickListener() {
                @Override
                public void onPositive() {
                    downloadZip(list);
                }

                @Override
                public void onNegative() {

                    // Declining the built-in prompt clears every cached file and still reports
                    // success. Declining through the custom listener does not clear the cache.
                    CacheManager.getInstance().clearAllCache(context);
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }

                }
            });
        } else {
            //如果开发者自定义了接口
            if (listener != null) {
                listener.checkUpdate(list, new onAlertClickListener() {
                    @Override
                    public void onPositive() {
                        downloadZip(list);
                    }

                    @Override
                    public void onNegative() {
                        if (callBack != null) {
                            callBack.onSuccess(result);
                        }
                    }
                });
            } else {
                downloadZip(list);
            }
        }
    }

    /**
     * 下载缓存文件Zip
     */
    public void downloadZip(final List<CacheFileInfo> list) {
        // cacheSize is set before any progress message arrives, because the handler divides by it.
        cacheSize = list.size();
        downloadDialog = new AlertDialog.Builder(context).create();
        // The dialog is made non-cancelable and shown before its window content is replaced with
        // the progress layout.
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        RelativeLayout layout = new RelativeLayout(context);
        progress = ViewUtil.getProgressBar(context);
        // The id lets the rule below place progressTv under the progress bar.
        progress.setId(1);
        progressTv = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, 1);
        lp.setMargins(10, 0, 10, 10);
        progressTv.setLayoutParams(lp);
        progressTv.setText("0%");
        progressTv.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(progress);
        layout.addView(progressTv);
        // The handler later searches this view for the child tagged "titleTag" to switch the hint
        // between the download and update texts.
        dialogContentView = ViewUtil.getDownLoadView(context, Constant.downloadZipHint, layout, "", null);
        window.setContentView(dialogContentView);
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Downloads are synchronous inside the loop. count is set before each request so
                // that progress callbacks are offset by the zip index.
                for (int i = 0; i < list.size(); i++) {
                    count = i;
                    // The stream is returned directly by the synchronous call, so onResponse has
                    // nothing to do.
                    InputStream zipStream = NetWorkUtil.getInstance(context).requestStreamSync(list.get(i).getFileDownloadUrl(), 4, null, new ResultStreamCallback() {
                        @Override
                        public void onResponse(InputStream response) {

                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void downloadProgress(float progress, boolean done) {
                            LogUtil.d(context, "缓存文件现在进度：" + progress);
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            // Sends the overall progress in zip units. For example, with count 2
                            // and progress 0.25, the value sent is 2.25.
                            b.putFloat(KEY_COUNT, progress + count);// 把count值通过 key_count传送出去
                            msg.setData(b);// 添加数据到消息中
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    });
                    // A null stream stops the loop, and the remaining zips are not fetched.
                    if (zipStream == null) {
                        break;
                    }
                    // Each zip is handed to the cache with its name, password and version. A false
                    // result posts the failure message and stops the loop.
                    if (!CacheManager.getInstance().updateWebCache(context, list.get(i).getFileName(), list.get(i).getFilePassword(), list.get(i).getFileVersion(), zipStream)) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                }
            }
        });

    }

    /**
     * The listener is consulted only when Constant.isShowZipHintDialog is false.
     */
    public void setUpdateListener(UpdateListener l) {
        listener = l;
    }

    /**
     * onFaild receives either a message to show or "EXIT" when the user declines a forced cache
     * update.
     */
    public interface CheckUpdateCallBack {
        public void onSuccess(String result);

        public void onFaild(String message);
    }

    /**
     * The implementation receives the zips waiting for update and calls onPositive to download
     * them or onNegative to skip them.
     */
    public interface UpdateListener {
        void checkUpdate(List<CacheFileInfo> list, onAlertClickListener listener);
    }
}
