/*
 * Maps file paths to the name of the zip package each one came from, in a SQLite table with two
 * text columns, FilePath and ZipName, reached through DBHelper. getInstance hands out one shared
 * instance and stores the Context it is given in a static field; each operation then opens a fresh
 * DBHelper with that context. update replaces a package's rows by deleting them and then inserting
 * the new list, which getFileValues turns into ContentValues. query scans every row for an exact
 * FilePath match and returns that row's ZipName, or "" when there is none.
 */
package com.peldavan.client.sdk.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.peldavan.client.sdk.framework.util.WebLog;

import java.util.ArrayList;
import java.util.List;

public class SqlFilePathUtil {
	private static final String TAG = "WebBridge-SqlFilePathUtil";
	public static final String 	DB_KEY_FILEPATH = "FilePath";
	public static final String 	DB_KEY_ZIPNAME = "ZipName";
	private static final String DB_NAME = "cache01.db";
	private static final String TBL_NAME = "CacheTab01";
	/**
	 * No column is a key, so the schema itself lets the same FilePath be stored under several
	 * packages.
	 */
	private static String CREATE_TBL = "create table " + TBL_NAME +
			"("+ DB_KEY_FILEPATH+" text,"+
			 	DB_KEY_ZIPNAME+" text)";
	private static SqlFilePathUtil util = null;
	private DBHelper helper = null;
	/**
	 * Replaced on every getInstance call, so all later operations use the Context passed last.
	 */
	private static Context context;

	public SqlFilePathUtil(){};

	public static SqlFilePathUtil getInstance(Context context) {
		SqlFilePathUtil.context = context;
		if (util == null) {
			util = new SqlFilePathUtil();
		}
		return util;
	}
	
	/**
	 * 插入文件数组
	 * @param list
	 */
	public synchronized void insert(List<ContentValues> list){
		// A new DBHelper is opened on every call and closed once the rows are written.
		helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);
		helper.insert(list);
		helper.close();
	}

	public synchronized void insert(List<String> files, String zipName){
		helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);
		helper.insert(getFileValues(files, zipName));
		helper.close();
	}

	public synchronized void delete(String zipName){
		helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);
		// The ZipName column and the value are passed to DBHelper.delete, so rows are matched by
		// package name.
		helper.delete(DB_KEY_ZIPNAME, zipName);
	}
	
	/**
	 * 根据文件路径查找zip文件包名，如果在已更新的文件中能找到就返回文件所属的zip包名，如果找不到返回""
	 * @param FilePath
	 * @return
	 */
	public synchronized String query(String FilePath) {
		helper = new DBHelper(context, DB_NAME, TBL_NAME, CREATE_TBL);
		// Every row is read and compared here in Java, and the first exact, case-sensitive match
		// is returned; if the table has rows, a null FilePath throws NullPointerException.
		Cursor c = helper.query();
		while (c.moveToNext()) {
			String filePath = getString(c, DB_KEY_FILEPATH);
			String zipName = getString(c, DB_KEY_ZIPNAME);
			if(FilePath.equals(filePath)){
				WebLog.d(TAG, "query--\u67e5\u627e\u5230\u6570\u636e-FilePath:"+filePath+"---ZipName:"+zipName);
				c.close();
				helper.close();
				return zipName;
			}
		}
		c.close();
		helper.close();
		return "";
	}

	/**
	 * Returns "" when the cursor lacks the column, so such a row never matches a non-empty path.
	 */
	private String getString(Cursor c, String columnName) {
		if (c.getColumnIndex(columnName) != -1) {
			return c.getString(c.getColumnIndex(columnName));
		} else {
			return "";
		}
	}
	
	/**
	 * 根据zip包名更新列表中文件
	 * @param list
	 * @param zipName
	 */
	public synchronized void update(List<String> list,String zipName){
		// The delete must come first so the new list replaces the old one. For example, "a.zip"
		// holding x and y, updated with [y, z], ends with only y and z. The nested synchronized
		// calls re-enter the lock that update already holds.
		delete(zipName);
		insert(list, zipName);
	}

    /**
     * 将List<String>格式的文件重新封装为List<ContentValues>，
     * 并将此文件所属的zip包名添加到ContentValues中.
     * @param list
     * @return
     */
	public List<ContentValues> getFileValues(List<String> list,String zipName){
		// Gives one ContentValues per path, each tagged with the same zipName; an empty list gives
		// an empty result.
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (int i = 0; i < list.size(); i++) {
			ContentValues value = new ContentValues();
			value.put(DB_KEY_FILEPATH, list.get(i));
			value.put(DB_KEY_ZIPNAME, zipName);
			values.add(value);
		}
		return values;
	}
}
