/*
 * Stores one record per cached zip (length, name, MD5, encrypted password, version) in table
 * CacheTab02 of cache02.db, opening a new DBHelper on each call. Records are matched by zip name.
 * query decrypts the password with DESUtils before returning it, and update encrypts it before
 * inserting. update replaces a record by deleting the rows with the given name and then inserting
 * the new one. All public data methods are synchronized on the single instance and share its
 * helper field.
 */
package com.peldavan.client.sdk.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.peldavan.client.sdk.framework.entity.CacheFileInfo;
import com.peldavan.client.sdk.framework.util.DESUtils;
import com.peldavan.client.sdk.framework.util.WebLog;

import java.util.ArrayList;
import java.util.List;

public class SqlFileInfoUtil {

    private static final String TAG = "WebBridge-SqlFileInfoUtil";

    public static final String DB_KEY_ZIPLENGTH = "ZipLength";

    public static final String DB_KEY_ZIPMD5 = "ZipMD5";

    public static final String DB_KEY_ZIPNAME = "ZipName";

    public static final String DB_KEY_ZIPVERSION = "ZipVersion";

    public static final String DB_KEY_ZIPPassword = "ZipPassword";

    private static SqlFileInfoUtil util = null;

    private DBHelper helper = null;

    private static Context context;

    private static final String DB_NAME = "cache02.db"; //数据库名

    private static final String TBL_NAME = "CacheTab02"; //表名

    private static String CREATE_TBL = "create table CacheTab02(ZipLength text,ZipName text,ZipMD5 text,ZipPassword text,ZipVersion text)";

    public static SqlFileInfoUtil getInstance(Context mContext) {

        // Every call replaces the static context, so the latest caller's context is used for all
        // later database opens.
        context = mContext;

        if (util == null) {

            util = new SqlFileInfoUtil();
        }

        return util;
    }

    public synchronized void insert(CacheFileInfo info) {

        // A fresh helper is made for each call; DBHelper.insert closes the database, and close
        // here releases the helper.
        helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);

        helper.insert(getFileValues(info));//插入数据

        helper.close();
    }

    //删除数据库数据
    public synchronized void delete(String value) {

        helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);

        // Removes every row whose ZipName equals value exactly.
        helper.delete("ZipName", value);
    }

    //根据文件名查询数据
    public synchronized CacheFileInfo query(String fileName) {

        helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);

        Cursor c = helper.query();

        CacheFileInfo info = null;

        // Scans all rows instead of filtering in SQL. If several rows share the name, the last
        // matching one is returned.
        while (c.moveToNext()) {

            String FileLength = getString(c, "ZipLength");

            String FileMD5 = getString(c, "ZipMD5");

            String FileName = getString(c, "ZipName");

            String FilePassword = getString(c, "ZipPassword");

            String FileVersion = getString(c, "ZipVersion");

            WebLog.d(TAG, "query--文件名：" + fileName + "--数据：" + "FileLength:" + FileLength + "---FileMD5:" + FileMD5 + "---FileName:" + FileName
                    + "---FileVersion:" + FileVersion);

            if (fileName.equals(FileName)) {

                info = new CacheFileInfo();

                info.setFileLenth(FileLength);

                info.setFileMD5(FileMD5);

                info.setFileName(FileName);

                // The stored password is encrypted, so it is decrypted here and callers such as
                // CacheUtil get the form needed to open the zip.
                FilePassword = DESUtils.decrypt(FilePassword);

                WebLog.d(TAG, "query--查找到数据" + "-FileLength:" + FileLength + "---FileMD5:" + FileMD5 + "---FileName:" + FileName
                        + "---FileVersion:" + FileVersion);

                info.setFilePassword(FilePassword);

                info.setFileVersion(FileVersion);

            }

        }

        c.close();

        helper.close();

        return info;
    }

    //根据键获取cursor的值
    private String getString(Cursor c, String key) {

        String value = "";

        // A column missing from the cursor yields "" instead of an exception.
        if (c.getColumnIndex(key) != -1) {

            value = c.getString(c.getColumnIndex(key));

        }

        return value;
    }

    //获取数据库所有数据
    public synchronized List<CacheFileInfo> query() {

        List<CacheFileInfo> list = new ArrayList<CacheFileInfo>();

        helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);

        Cursor c = helper.query();

        while (c.moveToNext()) {

            CacheFileInfo info = new CacheFileInfo();

            String FileLength = getString(c, "ZipLength");

            String FileMD5 = getString(c, "ZipMD5");

            String FileName = getString(c, "ZipName");

            String FilePassword = getString(c, "ZipPassword");

            String FileVersion = getString(c, "ZipVersion");

            info.setFileLenth(FileLength);

            info.setFileMD5(FileMD5);

            info.setFileName(FileName);

            FilePassword = DESUtils.decrypt(FilePassword);

            info.setFilePassword(FilePassword);

            info.setFileVersion(FileVersion);

            list.add(info);

        }

        c.close();

        helper.close();

        return list;
    }

    //修改数据
    public synchronized void update(CacheFileInfo info, String value) {

        helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);

        // The Java monitor is reentrant, so update can call the synchronized query and delete on
        // the same instance.
        CacheFileInfo fileInfo = this.query(value);

        if (fileInfo != null) {
            // Rows named value are removed before info is inserted under its own name, so an
            // unchanged name ends up with one row.
            this.delete(value);
        }

        String password = info.getFilePassword();

        // This changes the caller's object: after update returns, info holds the encrypted
        // password.
        info.setFilePassword(DESUtils.encrypt(password));

        this.insert(info);
    }

    public ContentValues getFileValues(CacheFileInfo info) {

        ContentValues cv = new ContentValues();

        // The column names match CREATE_TBL. Values go in as given, so insert called directly
        // stores whatever password info holds, and only update encrypts it first.
        cv.put("ZipLength", info.getFileLenth());//添加数据

        cv.put("ZipName", info.getFileName());//添加数据

        cv.put("ZipMD5", info.getFileMD5());//添加数据

        cv.put("ZipPassword", info.getFilePassword());//添加数据

        cv.put("ZipVersion", info.getFileVersion());//添加数据

        return cv;
    }

}
