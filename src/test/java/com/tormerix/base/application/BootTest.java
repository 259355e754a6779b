package com.tormerix.base.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renletro.crash2.CrashHandler;
import com.renletro.xmlconfig.XmlIntReader;
import com.renletro.xmlexception.XmlConfigException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	/** The app's start ran BaseApplication.onCreate with config.xml's flags. */
	@Test
	public void appStartRunsTheSdkStartUp() {
		BaseApplication app = BaseApplication.getApp();
		// BaseApplication.getApp is the Application Robolectric created, not a second instance.
		assertSame(RuntimeEnvironment.getApplication(), app);
		// mSendField has 65 entries.
		assertEquals(65, app.mSendField.length);
		// No amount is set before a transaction.
		assertEquals(null, app.mCurrTran.getAmount());
		// debug 0: the crash handler catches uncaught exceptions.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// initDataBase 1: the database holds database.xml's tables.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("basewinsdk.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// The database is opened by path and read-only, so the check bypasses the app's helper and
		// leaves the file as it is.
		Cursor c = db.rawQuery("select * from translog", null);
		assertEquals(Arrays.asList("id", "tranType", "amount", "cardNo"), Arrays.asList(c.getColumnNames()));
		c.close();
		db.close();
	}

	/** Unreadable flags count as debug 0 and initDataBase 1. */
	@Test
	public void withoutConfigXmlCrashHandlerAndDatabaseStillStart() {
		Application app = RuntimeEnvironment.getApplication();
		// Undoes what the app's start did, so only this second onCreate can bring both back.
		app.deleteDatabase("basewinsdk.db");
		Thread.setDefaultUncaughtExceptionHandler(null);
		final ContextWrapper noConfig = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				// The system assets hold no config.xml, so reading the flags fails.
				return Resources.getSystem().getAssets();
			}

			@Override
			public Context getApplicationContext() {
				// Code that asks for the application context also gets this wrapper without
				// config.xml.
				return this;
			}
		};
		new BaseApplication() {
			{
				attachBaseContext(noConfig);
			}
		}.onCreate();
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(app.getDatabasePath("basewinsdk.db").exists());
	}

	@Test
	public void settingReaderGivesValueOrErrorCode() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		XmlIntReader reader = new XmlIntReader();
		assertEquals(1, reader.readIntFromAssets(ctx, "config.xml", "initDataBase"));
		assertEquals(1, reader.readIntFromAssets(ctx, "config.xml", "initServiceManager"));
		// The error codes are 0 for a missing file and 1 for a missing tag.
		assertEquals(0, codeOf(reader, ctx, "missing.xml", "debug"));
		assertEquals(1, codeOf(reader, ctx, "config.xml", "noSuchTag"));
	}

	private static int codeOf(XmlIntReader reader, Context ctx, String file, String tag) {
		try {
			reader.readIntFromAssets(ctx, file, tag);
			fail("no XmlConfigException for " + file + " " + tag);
			// Never reached after fail, but the compiler needs a return.
			return -1;
		} catch (XmlConfigException e) {
			return e.getCode();
		}
	}
}
