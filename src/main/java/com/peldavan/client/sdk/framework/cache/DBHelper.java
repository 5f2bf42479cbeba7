/*
 * Wraps one SQLite database file and acts on the single table named at construction; insert,
 * query, delete and Update all use that table. When the file is first created, onCreate makes both
 * fixed tables, CacheTab01 (path to zip name) and CacheTab02 (zip records), in whatever file was
 * opened. The version stays 1 and upgrades do nothing.
 */
package com.peldavan.client.sdk.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 创建SQLLite工具
 */
public class DBHelper extends SQLiteOpenHelper {

    private String dbName = "";    //数据库名

    private String tblName = "";    //表名

    private String CreateTb = "";    //创建表的格式

    private static String CREATE_TBL1 = "create table CacheTab01(FilePath text,ZipName text)";  //表字段

    private static String CREATE_TBL2 = "create table CacheTab02(ZipName text,ZipLength text,ZipMD5 text,ZipPassword text,ZipVersion text)";  //表字段

    //构造方法
    public DBHelper(Context c, String dbName, String tblName, String CreateTb) {

        // There is no cursor factory and the version is 1, so onCreate runs only when the database
        // file does not yet exist.
        super(c, dbName, null, 1);

        this.dbName = dbName;

        this.tblName = tblName;

        this.CreateTb = CreateTb;
    }

    private SQLiteDatabase db;

    //创建数据库表
    @Override
    public void onCreate(SQLiteDatabase db) {

        this.db = db;

        db.execSQL(CREATE_TBL1);

        db.execSQL(CREATE_TBL2);
    }

    //数据库升级，不做处理
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //插入数据的方法
    public void insert(ContentValues values) {

        SQLiteDatabase db = getWritableDatabase();

        db.insert(tblName, null, values);

        // The database is closed after every call, so each insert opens it again.
        db.close();
    }

    //批量插入数据的方法
    public void insert(List<ContentValues> values) {

        SQLiteDatabase db = getWritableDatabase();

        for (int i = 0; i < values.size(); i++) {

            // Rows are inserted one by one without a transaction. A failing row makes insert
            // return -1, and the loop goes on.
            db.insert(tblName, null, values.get(i));
        }

        db.close();
    }

    //查询表中所有数据的方法
    public Cursor query() {

        SQLiteDatabase db = getWritableDatabase();

        // The returned Cursor is left open, and the caller must close it.
        return db.query(tblName, null, null, null, null, null, null);

    }

    //删除表中数据的方法
    public void delete(String whereClaus, String value) {

        if (db == null) {
            db = this.getWritableDatabase();
        }

        // whereClaus is a column name, and "=?" is added with value bound to it; for example,
        // delete("ZipName", "res.zip") removes the rows where ZipName is "res.zip".
        db.delete(tblName, whereClaus + "=?", new String[]{value});

        db.close();
    }

    //根据名字修改表中的值
    public void Update(ContentValues values, String whereClaus, String value) {

        if (db == null) {
            db = this.getWritableDatabase();
        }

        db.update(tblName, values, whereClaus + "=?", new String[]{value});

        db.close();
    }
}
