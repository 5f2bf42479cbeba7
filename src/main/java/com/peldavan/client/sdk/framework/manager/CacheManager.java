/*
 * Keeps password-protected zip packages of web resources in the app cache folder, with two
 * database tables: one maps each entry path to its zip name, the other keeps each zip's name,
 * length, MD5, password and version. updateWebCache writes a zip and refreshes both tables.
 * initWebCache checks the table records against the files on disk and keeps the matching records
 * in validInfos. getCacheFile maps a URL path to its zip and returns that entry as a stream.
 * Updating or clearing empties validInfos, so the next getCacheFileList call rescans.
 */
package com.peldavan.client.sdk.framework.manager;

import android.content.Context;

import com.peldavan.client.sdk.core.util.LogUtil;
import com.peldavan.client.sdk.framework.cache.CacheUtil;
import com.peldavan.client.sdk.framework.cache.SqlFileInfoUtil;
import com.peldavan.client.sdk.framework.cache.SqlFilePathUtil;
import com.peldavan.client.sdk.framework.entity.CacheFileInfo;
import com.peldavan.client.sdk.framework.util.MD5Util;
import com.peldavan.client.sdk.framework.util.WebLog;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据zip包管理web资源
 */
public class CacheManager
{
    private static final String TAG = "CacheManager";
    private static CacheManager cacheManager = null;
    /**
     * Files found on disk, refilled by initWebCache, which copies each matching record's version
     * onto them.
     */
    private List<CacheFileInfo> infos = new ArrayList<CacheFileInfo>();
    /**
     * Records whose name, length and MD5 all match a file on disk; when empty, getCacheFileList
     * rebuilds it.
     */
    private List<CacheFileInfo> validInfos = new ArrayList<CacheFileInfo>();
    public static CacheManager getInstance()
    {
        if (cacheManager == null)
        {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    //创建并更新缓存zip
    /**
     * @param fileName  zip包名字，不带.zip后缀时会自动补上
     * @param password  zip包解压密码
     * @param version   zip包版本号
     * @param in        zip包输入流
     * @return false when the zip could not be written to the cache folder
     */
    public boolean updateWebCache(Context context, String fileName, String password, String version, InputStream in)
    {
        //zip文件写入沙盒指定目录缓存文件夹中
        if (!CacheUtil.getInstance().hasNativeCache(context))
        {
            CacheUtil.getInstance().CreateNewCacheDir(context);
            LogUtil.d(TAG, "缓存目录不存在，文件创建：" + CacheUtil.getInstance().hasNativeCache(context));
        }

        // Any name containing ".zip" anywhere is kept as is: "web" becomes "web.zip", while
        // "web.zip.bak" is unchanged.
        if (!fileName.contains(".zip"))
            fileName = fileName + ".zip";

        File file = new File(CacheUtil.getInstance().getCachePath(context) + "/" + fileName);
        // This result is returned even if the database update below fails.
        boolean saved = CacheUtil.getInstance().UpdateCacheFile(file,in);
        //文件路径放入指定数据库路径
        List<String> list = new ArrayList<String>();
        try
        {
            // On a ZipException (for example a wrong password), neither table is updated; only the
            // error is logged.
            list = CacheUtil.getInstance().getFilePathList(file, password);
            // Maps each entry path in the zip to this zip name, which is what getCacheFile looks
            // up.
            SqlFilePathUtil.getInstance(context.getApplicationContext()).update(list, fileName);
            // The record is built from the file as written to disk, so its length and MD5 describe
            // the stored copy.
            SqlFileInfoUtil.getInstance(context.getApplicationContext()).update(getCacheFileInfo(fileName,file,password,version),fileName);
        }
        catch (ZipException e)
        {
            WebLog.e(context, e.getMessage());
        }
        // Forces the next getCacheFileList call to revalidate, so the new zip is included.
        validInfos.clear();
        return saved;
    }

    /**
     * 初始化本地缓存
     */
    public void initWebCache(Context context)
    {
        if (!CacheUtil.getInstance().hasNativeCache(context))
        {
            CacheUtil.getInstance().CreateNewCacheDir(context);
            LogUtil.d(TAG, "缓存目录不存在，文件创建：" + CacheUtil.getInstance().hasNativeCache(context));
        }
        infos = CacheUtil.getInstance().getCacheFileInfos(context);
        validInfos.clear();
        // The database records are the expected state; each is checked against the disk list.
        List<CacheFileInfo> sqlInfos = SqlFileInfoUtil.getInstance(context).query();
        for (CacheFileInfo info : sqlInfos) {
            WebLog.d(TAG, "缓存本地信息--name：" + info.getFileName()
                    + "--length:" + info.getFileLenth()
                    + "--MD5:" + info.getFileMD5());
            boolean isValid = false;
            boolean isHas = false;
            boolean isLength = false;
            boolean isMD5 = false;
            // The loop does not break, so every disk entry with the same name is compared.
            for (int i=0;i<infos.size();i++)
            {
                if (info.getFileName().equals(infos.get(i).getFileName()))
                {
                    infos.get(i).setFileVersion(info.getFileVersion());
                    isHas = true;
                    // Lengths are compared as strings, matching how getCacheFileInfo stores them;
                    // MD5 is only compared when the length matches.
                    if (info.getFileLenth().equals(infos.get(i).getFileLenth()))
                    {
                        isLength = true;
                        if (info.getFileMD5().equals(infos.get(i).getFileMD5()))
                        {
                            isMD5 = true;
                            isValid = true;
                        }
                    }
                }
            }
            if (!isHas)
            {
                WebLog.e(TAG, "缓存文件被篡改,原因：缓存文件丢失，缓存文件名：-----" + info.getFileName());
            }
            else
            {
                WebLog.d(TAG, "缓存文件存在，缓存文件名：-----" + info.getFileName());
            }
            // Size and MD5 errors are logged only for files that exist. Example: record "a.zip"
            // has length "100" and the disk copy has "120": isHas is true and isLength and isMD5
            // are false, so a size error, an MD5 error and the mismatch message are logged and the
            // record is not kept.
            if (!isLength)
            {
                if (isHas) {
                    WebLog.e(TAG, "缓存文件被篡改,原因：缓存文件大小不一致，缓存文件名：-----" + info.getFileName());
                }
            }
            else
            {
                WebLog.d(TAG, "缓存文件大小一致，缓存文件名：-----" + info.getFileName());
            }
            if (!isMD5) {
                if (isHas)
                    WebLog.e(TAG, "缓存文件被篡改,原因：缓存文件MD5特征值不一致，缓存文件名：-----" + info.getFileName());
            }
            else
            {
                WebLog.d(TAG, "缓存文件MD5值一致，缓存文件名：-----" + info.getFileName());
            }
            if (!isValid)
            {
                WebLog.e(TAG, "缓存文件信息不一致，文件名：------" + info.getFileName());
            }
            else
            {
                // The database record is kept, not the disk entry.
                validInfos.add(info);
            }
        }
    }

    /**
     * 获取缓存文件列表
     */
    public List<CacheFileInfo> getCacheFileList(Context context)
    {
        // If no record validates, every call repeats the full scan.
        if (validInfos==null||validInfos.size() == 0)
            initWebCache(context);
        // The internal list itself is returned, so later clears are visible to the caller.
        return validInfos;
    }

    /**
     * Only zips known to the info table are deleted; other files in the cache folder are left
     * alone.
     */
    public void clearAllCache(Context context)
    {
        List<CacheFileInfo> sqlInfos = SqlFileInfoUtil.getInstance(context).query();
        for (CacheFileInfo info : sqlInfos) {
            File file  = new File(CacheUtil.getInstance().getCachePath(context) + "/" + info.getFileName());
            if (file.exists())
                file.delete();
            SqlFileInfoUtil.getInstance(context).delete(info.getFileName());
            SqlFilePathUtil.getInstance(context).delete(info.getFileName());
        }
        validInfos.clear();
    }

    /**
     * One static lock serializes all getCacheFile calls.
     */
    static final Object syn = new Object();
    public InputStream getCacheFile(Context context, String url)
    {
        synchronized (syn) {
            try {
                URI uri = new URI(url);
                String filePath = "";
                if (uri.getPath().length() > 0) {
                    if (uri.getPath().indexOf("/") == 0)
                        filePath = uri.getPath().substring(1, uri.getPath().length());
                }
                WebLog.d(TAG, "getNativeCacheFile:filePath-----" + filePath);
                String zipName = SqlFilePathUtil.getInstance(context).query(filePath);
                WebLog.d(TAG, "getNativeCacheFile:zipName:" + zipName);
                // No zip holds this path, so nothing is served from the cache.
                if (zipName == null || "".equals(zipName))
                    return null;
                File file = new File(CacheUtil.getInstance().getCachePath(context) + "/" + zipName);
                CacheFileInfo info = SqlFileInfoUtil.getInstance(context).query(zipName);
                if (info == null)
                    return null;
                // The entry is read straight from the zip using the stored password; validInfos is
                // not consulted here.
                return CacheUtil.getInstance().getFileOfZip(file.getAbsolutePath(), info.getFilePassword(), filePath);
            } catch (URISyntaxException e) {
                WebLog.e(TAG, e.getMessage());
                return null;
            } catch (ZipException e) {
                WebLog.e(TAG, e.getMessage());
                return null;
            }
        }
    }

    /**
     * Length is stored as a string; if MD5Util throws IOException, the MD5 comes from CacheUtil
     * instead.
     */
    private CacheFileInfo getCacheFileInfo(String fileName, File file,String password,String version) {
        CacheFileInfo info = new CacheFileInfo();
        info.setFileName(fileName);
        info.setFileLenth(file.length() + "");
        info.setFilePassword(password);
        try {
            info.setFileMD5(MD5Util.getFileMD5String(file));
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
            info.setFileMD5(CacheUtil.getInstance().getFileMD5(file));
        }
        info.setFileVersion(version);
        WebLog.d(TAG, "缓存文件基本信息-name：" + info.getFileName() + "--version:" + version
                + "--length:" + info.getFileLenth() + "--MD5:" + info.getFileMD5());
        return info;
    }
}
