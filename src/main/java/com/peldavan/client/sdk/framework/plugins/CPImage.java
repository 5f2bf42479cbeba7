/*
 * Gives the H5 page photo capture by several routes, through PhotoUtil: capture, the camera, or
 * the image store, each with or without cropping. Every public method follows the same steps. It
 * requires both the activity and its ActivityInterface, then asks for the permissions in pers.
 * Only after they are granted does it start the matching PhotoUtil call with a crop flag. Whatever
 * string PhotoUtil returns goes to the page callback unchanged. A denied permission leaves the
 * page without any reply.
 */
package com.peldavan.client.sdk.framework.plugins;

import android.Manifest;

import com.peldavan.client.sdk.framework.callback.CallBackString;
import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.intf.ActivityInterface;
import com.peldavan.client.sdk.framework.permission.PermissionManager;
import com.peldavan.client.sdk.framework.util.PhotoUtil;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;

import java.util.ArrayList;

/**
 * 拍照实现
 */
public class CPImage extends CSIIPlugin {
	
    /**
     * Log tag used when a capture request is refused.
     */
    private final static String TAG = "CPImage";

    /**
     * 直接拍照，不带裁剪功能
     * @param entity
     */
    public void CapturePhoto(PluginEntity entity) {
        // The interface is fetched before the check. The check still tests
        // entity.getActInterface(), so a null result returns before use.
        ActivityInterface aInterface = entity.getActInterface();
        if(entity.getActivity() == null || entity.getActInterface() == null) {
            WebLog.e(TAG, "Activity或ActivityInterface为空，流程终止！");
            return;
        }

        //检测权限，需检测读取SD卡，写入SD卡，和相机权限
        aInterface.checkPermission(pers, new PermissionManager.AsynMethodListener() {
            // Runs only once every permission in pers is granted. The capture flow starts from
            // inside this listener.
            @Override
            public void executeMethod(Object... objects) {
                //权限已经授予，跳转到拍照界面
                PhotoUtil.getInstance().capture(entity, false,new CallBackString() {
                    @Override
                    public void onResult(String data) {
                        //回调H5
                        if (entity.getCallback() != null) {
                            // PhotoUtil's result string is forwarded unchanged, and only when the
                            // page supplied a callback.
                            entity.getCallback().callback(data);
                        }
                    }
                });
            }

            @Override
            public void onDenied(ArrayList<String> deniedList) {

            }
        });
    }

    /**
     * 要求拍照界面可以裁剪的功能
     * @param entity
     */
    public void CapturePhotoCrop(PluginEntity entity){
        // Same guard as CapturePhotoCapture. The only difference in this method is the true crop
        // flag passed to capture.
        ActivityInterface aInterface = entity.getActInterface();
        if(entity.getActivity() == null || entity.getActInterface() == null) {
            WebLog.e(TAG, "Activity或ActivityInterface为空，流程终止！");
            return;
        }

        //检测权限，需检测读取SD卡，写入SD卡，和相机权限
        aInterface.checkPermission(pers, new PermissionManager.AsynMethodListener() {
            @Override
            public void executeMethod(Object... objects) {
                //权限已经授予，跳转到拍照界面
                PhotoUtil.getInstance().capture(entity, true, new CallBackString() {

                    @Override
                    public void onResult(String data) {
                        //回调H5
                        if (entity.getCallback() != null) {
                            // Returns the cropped result string from PhotoUtil to the page.
                            entity.getCallback().callback(data);
                        }
                    }
                });
            }

            @Override
            public void onDenied(ArrayList<String> deniedList) {

            }
        });
    }

    /**
     * 直接调用相机拍照，不带裁剪功能
     */
    public void CapturePhotoCamera(PluginEntity entity){
        // Camera route without cropping, through takePictureCamera with the crop flag false.
        ActivityInterface aInterface = entity.getActInterface();
        if(entity.getActivity() == null || entity.getActInterface() == null) {
            WebLog.e(TAG, "Activity或ActivityInterface为空，流程终止！");
            return;
        }

        //检测权限，需检测读取SD卡，写入SD卡，和相机权限
        aInterface.checkPermission(pers, new PermissionManager.AsynMethodListener() {
            @Override
            public void executeMethod(Object... objects) {
                //权限已经授予，跳转到拍照界面
                PhotoUtil.getInstance().takePictureCamera(entity, false, new CallBackString() {

                    @Override
                    public void onResult(String data) {
                        //回调H5
                        if (entity.getCallback() != null) {
                            entity.getCallback().callback(data);
                        }
                    }
                });
            }

            @Override
            public void onDenied(ArrayList<String> deniedList) {

            }
        });
    }

    /**
     * 调用相机拍照，要求拍照界面可以裁剪的功能
     */
    public void CapturePhotoCropCamera(PluginEntity entity){
        // Camera route with cropping, through takePictureCamera with the crop flag true.
        ActivityInterface aInterface = entity.getActInterface();
        if(entity.getActivity() == null || entity.getActInterface() == null) {
            WebLog.e(TAG, "Activity或ActivityInterface为空，流程终止！");
            return;
        }

        //检测权限，需检测读取SD卡，写入SD卡，和相机权限
        aInterface.checkPermission(pers, new PermissionManager.AsynMethodListener() {
            @Override
            public void executeMethod(Object... objects) {
                //权限已经授予，跳转到拍照界面
                PhotoUtil.getInstance().takePictureCamera(entity, true, new CallBackString() {

                    @Override
                    public void onResult(String data) {
                        //回调H5
                        if (entity.getCallback() != null) {
                            entity.getCallback().callback(data);
                        }
                    }
                });
            }

            @Override
            public void onDenied(ArrayList<String> deniedList) {

            }
        });
    }

    /**
     * 直接调用相册，不带裁剪功能
     * @param entity
     */
    public void CapturePhotoStorage(PluginEntity entity){
        // Image-store route without cropping, through takePictureStorage with the crop flag false.
        ActivityInterface aInterface = entity.getActInterface();
        if(entity.getActivity() == null || entity.getActInterface() == null) {
            WebLog.e(TAG, "Activity或ActivityInterface为空，流程终止！");
            return;
        }

        //检测权限，需检测读取SD卡，写入SD卡，和相机权限
        aInterface.checkPermission(pers, new PermissionManager.AsynMethodListener() {
            @Override
            public void executeMethod(Object... objects) {
                //权限已经授予，跳转到相册
                PhotoUtil.getInstance().takePictureStorage(entity, false, new CallBackString() {

                    @Override
                    public void onResult(String data) {
                        //回调H5
                        if (entity.getCallback() != null) {
                            entity.getCallback().callback(data);
                        }
                    }
                });
            }

            @Override
            public void onDenied(ArrayList<String> deniedList) {

            }
        });
    }

    /**
     * 调用相册，要求可以裁剪的功能
     * @param entity
     */
    public void CapturePhotoCropStorage(PluginEntity entity){
        // Image-store route with cropping, through takePictureStorage with the crop flag true.
        ActivityInterface aInterface = entity.getActInterface();
        if(entity.getActivity() == null || entity.getActInterface() == null) {
            WebLog.e(TAG, "Activity或ActivityInterface为空，流程终止！");
            return;
        }

        //检测权限，需检测读取SD卡，写入SD卡，和相机权限
        aInterface.checkPermission(pers, new PermissionManager.AsynMethodListener() {
            @Override
            public void executeMethod(Object... objects) {
                //权限已经授予，跳转到相册
                PhotoUtil.getInstance().takePictureStorage(entity, true, new CallBackString() {

                    @Override
                    public void onResult(String data) {
                        //回调H5
                        if (entity.getCallback() != null) {
                            entity.getCallback().callback(data);
                        }
                    }
                });
            }

            @Override
            public void onDenied(ArrayList<String> deniedList) {

            }
        });
    }

    /**
     * Storage read, storage write and camera permissions, requested together by every capture
     * method. As an instance field it is set at construction, before any method can use it.
     */
    private String[] pers = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

}
