/*
 * Keeps a cache folder of zip archives under the app's external files directory and serves single
 * files out of those zips. For a request URL, getNativeCacheFile looks up the URL path in the
 * path-to-zip table (SqlFilePathUtil) and gets the zip's stored record from SqlFileInfoUtil, which
 * supplies the password. ZipUtil then opens the matching entry inside the archive. The class also
 * copies streams into cache files, lists the cached zips with their size and MD5, and writes a
 * text index that pairs each resource path with its zip name. One shared instance holds the
 * resolved folder path in CachePath, which getCacheDirOfPhone fills in.
 */
package com.peldavan.client.sdk.framework.cache;

import android.content.Context;

import com.peldavan.client.sdk.framework.entity.CacheFileInfo;
import com.peldavan.client.sdk.framework.util.WebLog;
import com.peldavan.client.sdk.framework.util.MD5Util;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * NativeCache工具类
 */
public class CacheUtil {

    //日志标记
    private static final String TAG = "WebBridge-CacheUtil";

    //CacheUtil单例
    public static CacheUtil cacheUtil = null;

    //缓存文件夹名
    public static final String CacheDirName = "NativeCache";

    //手机存储地址
    public static final int CACHEPATH_PHONE = 0;

    //SD卡存储地址
    public static final int CACHEPATH_SDCARD = 1;

    //线程锁
    static final Object syn = new Object();

    //获取CacheUtil实例单例方法
    public static CacheUtil getInstance() {

        // The instance is created on the first call, and every later call returns that same
        // object.
        if (cacheUtil == null) {
            cacheUtil = new CacheUtil();
        }

        return cacheUtil;
    }

    //缓存目录路径
    private String CachePath = "";

    //判断是否有缓存
    public boolean hasCache(Context context) {

        // Always checks the phone-storage folder; the CACHEPATH_PHONE and CACHEPATH_SDCARD
        // constants are not consulted here.
        return hasCacheOfPhone(context);
    }

    //获取缓存目录
    public File getCacheDir(Context context) {

        return getCacheDirOfPhone(context);
    }

    //获取缓存路径
    public String getCachePath(Context context) {

        // CachePath stays empty until getCacheDirOfPhone sees a non-null directory, so getCacheDir
        // is called only to fill it. If external storage is unavailable, the result is still the
        // empty string.
        if (CachePath == null || "".equals(CachePath)) {
            getCacheDir(context);
        }

        return CachePath;
    }

    //判断是否有NativeCache目录
    public boolean hasNativeCache(Context context) {

        return getInstance().hasCache(context);
    }

    //创建NativeCache文件夹方法
    public void CreateNewCacheDir(Context context) {

        File file = getInstance().getCacheDir(context);

        if (file != null) {
            file.mkdirs();
        }
    }

    //删除NativeCache文件夹方法
    public void DeleteCacheDir(Context context) {

        File file = getInstance().getCacheDir(context);

        if (file != null) {
            // Only direct children are deleted. File.delete fails on a non-empty subdirectory, and
            // the folder itself then stays because it is not empty.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            file.delete();
        }
    }

    //更新缓存文件
    public boolean UpdateCacheFile(File desFile, InputStream inStream) {

        // copyFileToCache returns early when the target exists, so the old file is removed first
        // to make sure the new stream content is written.
        if (desFile.exists()) {
            desFile.delete();
        }

        return copyFileToCache(desFile, inStream);
    }

    //复制文件到NativeCache文件夹
    public boolean copyFileToCache(String path, InputStream inStream) {

        File file = new File(path);

        return copyFileToCache(file, inStream);
    }

    //复制文件到NativeCache文件夹重载方法
    public boolean copyFileToCache(File file, InputStream inStream) {

        boolean flag = false;
        FileOutputStream fos = null;

        try {

            WebLog.d(TAG, "文件是否存在：" + file.exists() + "---" + file.getAbsolutePath());

            // An existing file counts as already cached, so the method returns true without
            // reading the stream.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                return true;
            }

            fos = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int num = 0;

            // Copies in 1024-byte chunks until read returns -1. The caller keeps ownership of
            // inStream, which is not closed here.
            while ((num = inStream.read(buff)) != -1) {

                fos.write(buff, 0, num);
                fos.flush();
            }

            fos.close();
            WebLog.d(TAG, "文件复制成功！");

            // Becomes true only after the whole stream has been written and the output closed.
            flag = true;

        } catch (Exception e) {
            WebLog.e(TAG, e.getMessage());
            // A partial copy is closed and removed, so a later copy does not take it for a whole file.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            file.delete();
        }

        return flag;
    }

    //获取zip文件下的文件流
    public InputStream getFileOfZip(String zipName, String password, String filePath) throws ZipException {

        return ZipUtil.zipPassword(zipName, password, filePath);
    }

    //获取zip文件的file列表
    public List<String> getFilePathList(File file, String password) throws ZipException {

        return ZipUtil.getFilePathList(file, password);
    }

    //判断手机存储缓存目录是否存在
    private boolean hasCacheOfPhone(Context context) {

        File dataCache = getCacheDirOfPhone(context);

        if (dataCache != null && dataCache.exists()) {
            return true;
        }

        return false;
    }

    //获取手机缓存目录
    private File getCacheDirOfPhone(Context context) {

        // getExternalFilesDir returns null when external storage is not available, and CachePath
        // is then left unchanged.
        File dataCache = context.getExternalFilesDir(CacheUtil.CacheDirName);

        if (dataCache != null) {
            CachePath = dataCache.getAbsolutePath();
        }

        return dataCache;
    }

    //获取CacheFileInfos信息列表
    public List<CacheFileInfo> getCacheFileInfos(Context context) {

        // Only regular files ending in ".zip" that sit directly in the cache folder are listed.
        List<File> files = CacheUtil.getInstance().GetFiles(CacheUtil.getInstance().getCachePath(context), ".zip");

        List<CacheFileInfo> infos = new ArrayList<CacheFileInfo>();
        for (int i = 0; i < files.size(); i++) {

            CacheFileInfo info = new CacheFileInfo();
            info.setFileName(files.get(i).getName());
            // The length is stored as a decimal string; for example, 2048 bytes becomes "2048".
            info.setFileLenth(files.get(i).length() + "");

            try {
                info.setFileMD5(MD5Util.getFileMD5String(files.get(i)));
            } catch (IOException e) {
                // Falls back to the local MD5 routine, which returns null if it cannot read the
                // file either.
                info.setFileMD5(CacheUtil.getInstance().getFileMD5(files.get(i)));
            }

            infos.add(info);
        }

        return infos;
    }

    //cache目录文件获取并过滤
    public List<File> GetFiles(String Path, String Extension) {

        List<File> lstFile = new ArrayList<File>();

        File[] files = new File(Path).listFiles();

        //目录不存在或不可读
        if (files == null) {
            return lstFile;
        }

        for (int i = 0; i < files.length; i++) {

            File f = files[i];
            if (f.isFile()) {

                WebLog.d(TAG, "GetFiles---" + f.getAbsolutePath());
                // Compares the last Extension.length() characters with case sensitivity. With
                // ".zip", "pack.zip" matches but "pack.ZIP" does not.
                if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension)) {
                    lstFile.add(f);
                }
            }
        }

        return lstFile;
    }

    //生成资源路径Json
    public void createJsonFile(List<String> filePaths, String jsonPath, String zipFileName) {

        WebLog.d(TAG, "createJsonFile---zipFileName:" + zipFileName);

        FileWriter fw = null;

        try {

            //设置换行符
            String lineSeparator = System.getProperty("line.separator");

            StringBuffer jsonString = new StringBuffer();

            String jsonFileName = System.currentTimeMillis() + ".json";

            if (zipFileName.contains(".zip")) {
                // Every ".zip" occurrence is removed; for example, "res.zip" becomes "res", so the
                // index is written as res.json in jsonPath.
                zipFileName = zipFileName.replace(".zip", "");
            }

            jsonFileName = zipFileName + ".json";

            String filePath = jsonPath + "/" + jsonFileName;

            // The false flag overwrites any earlier index for the same zip instead of appending to
            // it.
            fw = new FileWriter(filePath, false);

            for (int i = 0; i < filePaths.size(); i++) {

                // Each line pairs a path with the zip name, for example "img/a.png | res".
                jsonString.append(filePaths.get(i) + " | " + zipFileName).append(lineSeparator);
            }

            WebLog.d(TAG, "createJsonFile----" + "将资源路径与zip包名的键值对写入.json文件！");
            fw.write(jsonString.toString());
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fw != null) fw.close();
            } catch (IOException ignored) {
            }
        }

    }

    //获取MD5值
    public String getFileMD5(File file) {

        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;

        try {

            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }

            in.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            return null;
        }

        // Signum 1 makes the digest a positive number, and %032x pads it with leading zeros to 32
        // hex characters, so a digest whose first byte is 0x0a still starts with "0a".
        BigInteger bigInt = new BigInteger(1, digest.digest());

        return String.format("%032x", bigInt);
    }

    //获取NativeCache文件
    public InputStream getNativeCacheFile(Context context, String targetUrl) {

        // The static lock serializes lookups and zip opens for every thread that goes through this
        // class.
        synchronized (syn) {

            try {
                URI uri = new URI(targetUrl);

                String filePath = "";

                if (uri.getPath().length() > 0 && uri.getPath().indexOf("/") == 0) {
                    filePath = uri.getPath().substring(1, uri.getPath().length());
                }

                WebLog.d(TAG, "getNativeCacheFile:filePath-----" + filePath);
                //根据uri路径获得zip包的名字
                String zipFileName = SqlFilePathUtil.getInstance(context).query(filePath);
                WebLog.d(TAG, "getNativeCacheFile:zipName:" + zipFileName);

                // No zip is mapped to this path, so no cached stream is returned.
                if (zipFileName == null || "".equals(zipFileName)) {

                    return null;
                } else {

                    CacheFileInfo fileInfo = SqlFileInfoUtil.getInstance(context).query(zipFileName);

                    if (fileInfo == null) {
                        return null;
                    }

                    // The archive is expected at CachePath/zipName, and the password is the
                    // already-decrypted value from SqlFileInfoUtil.query.
                    return getInstance().getFileOfZip(getInstance().getCachePath(context) + "/" + zipFileName,
                            fileInfo.getFilePassword(), filePath);
                }

            } catch (URISyntaxException e) {
                // A malformed URL or a zip that cannot be opened is logged and reported as null
                // instead of being thrown.
                WebLog.e(TAG, e.getMessage());

                return null;
            } catch (ZipException e) {
                WebLog.e(TAG, e.getMessage());

                return null;
            }
        }

    }

}
