/*
 * Exercises the web resource cache. Encrypted zips are copied into a cache folder and recorded in
 * a SQLite table, and files are served from them by URL path. Altered zips drop out of the valid
 * list, and clearing removes both files and records. CacheManager and CacheUtil are singletons
 * holding state, so they are rebuilt after each test, and once mid-test, so that state is read
 * again.
 */
package com.peldavan.client.sdk.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldavan.client.sdk.TestSupport;
import com.peldavan.client.sdk.framework.cache.CacheUtil;
import com.peldavan.client.sdk.framework.cache.SqlFileInfoUtil;
import com.peldavan.client.sdk.framework.entity.CacheFileInfo;
import com.peldavan.client.sdk.framework.manager.CacheManager;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	/**
	 * Content of js/app.js in the test zip, compared byte for byte with what the cache serves.
	 */
	private static final byte[] JS = "var a = 1;".getBytes(StandardCharsets.UTF_8);

	@After
	public void reset() throws Exception {
		freshManager();
		// Clearing this static field makes the next getInstance build a new CacheUtil.
		CacheUtil.cacheUtil = null;
	}

	@Test
	public void encryptedZipIsServedCheckedAgainstSqliteAndCleared() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File zip = zip(context, "密码pw");
		// The same zip is installed under three names, so two copies can be altered later and one
		// kept intact.
		for (String name : new String[] { "a", "b", "c.zip" })
			CacheManager.getInstance().updateWebCache(context, name, "密码pw", "1.0", new FileInputStream(zip));

		// The URL path after the host, js/app.js, names the entry read from the cached zips; a
		// path with no entry gives null.
		assertArrayEquals(JS, TestSupport.read(CacheManager.getInstance().getCacheFile(context, "http://h/js/app.js")));
		assertNull(CacheManager.getInstance().getCacheFile(context, "http://h/js/none.js"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("cache02.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// The stored password column differs from the plain password, yet SqlFileInfoUtil's query
		// hands back the original.
		Cursor c = db.rawQuery("select ZipPassword from CacheTab02 where ZipName = ?", new String[] { "c.zip" });
		assertTrue(c.moveToFirst());
		assertNotEquals("密码pw", c.getString(0));
		c.close();
		db.close();
		assertEquals("密码pw", SqlFileInfoUtil.getInstance(context).query("c.zip").getFilePassword());

		String dir = CacheUtil.getInstance().getCachePath(context);
		// a.zip gains one trailing byte, and b.zip has the byte at offset 40 inverted by XOR with
		// 0xff. One file changes length; the other changes only content.
		Files.write(new File(dir, "a.zip").toPath(), new byte[] { 1 }, java.nio.file.StandardOpenOption.APPEND);
		RandomAccessFile b = new RandomAccessFile(new File(dir, "b.zip"), "rw");
		b.seek(40);
		int old = b.read();
		b.seek(40);
		b.write(old ^ 0xff);
		b.close();
		freshManager();
		List<CacheFileInfo> valid = CacheManager.getInstance().getCacheFileList(context);
		// Both altered files are rejected, and only c.zip remains, with the version given at
		// install.
		assertEquals(1, valid.size());
		assertEquals("c.zip", valid.get(0).getFileName());
		assertEquals("1.0", valid.get(0).getFileVersion());

		CacheManager.getInstance().clearAllCache(context);
		assertTrue(SqlFileInfoUtil.getInstance(context).query().isEmpty());
		assertFalse(new File(dir, "c.zip").exists() || new File(dir, "a.zip").exists());
		assertNull(CacheManager.getInstance().getCacheFile(context, "http://h/index.html"));
	}

	@Test
	public void brokenCopyLeavesNoFileFullFolderIsDeletedAndNoStorageIsNoCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CacheUtil util = CacheUtil.getInstance();
		util.CreateNewCacheDir(context);
		File zip = new File(util.getCachePath(context), "a.zip");
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(JS), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("disk full");
			}
		});
		// The source throws after the ten script bytes, and the copy reports false instead of
		// throwing.
		assertFalse(util.copyFileToCache(zip, broken));
		byte[] whole = "var b = 2;".getBytes(StandardCharsets.UTF_8);
		assertTrue(util.copyFileToCache(zip, new ByteArrayInputStream(whole)));
		// The file holds exactly the second stream's bytes, with nothing left from the failed
		// attempt.
		assertArrayEquals(whole, Files.readAllBytes(zip.toPath()));
		util.DeleteCacheDir(context);
		assertFalse(zip.getParentFile().exists());

		CacheUtil.cacheUtil = null;
		// With the external files dir returned as null, the cache file list comes back empty
		// instead of failing.
		Context noStorage = new ContextWrapper(context) {
			@Override
			public File getExternalFilesDir(String type) {
				return null;
			}
		};
		assertTrue(CacheManager.getInstance().getCacheFileList(noStorage).isEmpty());
	}

	/** An AES zip with index.html and js/app.js, as the server ships it. */
	private static File zip(Context context, String password) throws Exception {
		File file = new File(context.getCacheDir(), "src.zip");
		ZipFile zipFile = new ZipFile(file);
		String[][] entries = { { "index.html", "<html></html>" }, { "js/app.js", new String(JS, StandardCharsets.UTF_8) } };
		for (String[] entry : entries) {
			ZipParameters p = new ZipParameters();
			p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			p.setEncryptFiles(true);
			p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			p.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			p.setPassword(password);
			p.setFileNameInZip(entry[0]);
			// The entry data comes from a stream rather than a file on disk, so its name in the
			// zip is the one set by setFileNameInZip.
			p.setSourceExternalStream(true);
			zipFile.addStream(new ByteArrayInputStream(entry[1].getBytes(StandardCharsets.UTF_8)), p);
		}
		return file;
	}

	private static void freshManager() throws Exception {
		TestSupport.forgetSingletons(CacheManager.class);
	}
}
