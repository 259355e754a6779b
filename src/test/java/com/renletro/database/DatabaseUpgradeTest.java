/*
 * Checks that DatabaseHelper upgrades a database when the table list changes. Tables come from an
 * XML string, parsed the way the app reads its asset; the database is opened at version 1 with
 * data, then reopened at version 2 with a changed schema. rows turns a query into strings, so a
 * whole table compares with one assertEquals. The tests show that kept columns keep their values
 * by name and new columns come back empty. They also show that dropped tables vanish and new
 * tables are created.
 */
package com.renletro.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

	/** A database.xml parsed as DatabaseConfig parses the asset. */
	private static DatabaseTableInfo parse(String xml) throws Exception {
		// The same SAX handler the app uses; it collects the database name, version and tables
		// while the string is parsed.
		TableXmlHandler handler = new TableXmlHandler();
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
		DatabaseTableInfo info = new DatabaseTableInfo();
		info.setName(handler.getDatabaseName());
		info.setVersion(handler.getVersion());
		info.setTables(handler.getTables());
		return info;
	}

	private static SQLiteDatabase open(Context ctx, String xml) throws Exception {
		// getWritableDatabase opens the file named in the XML; a version higher than the file's is
		// what runs the upgrade.
		return new DatabaseHelper(ctx, parse(xml), new DatabaseConfig(ctx)).getWritableDatabase();
	}

	/** The column names, then each row's values joined by commas. */
	private static List<String> rows(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		List<String> out = new ArrayList<String>();
		// The first entry is the column list, e.g. [id, amount, cardNo].
		out.add(Arrays.toString(c.getColumnNames()));
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Puts a comma before every value except the first.
				sb.append(i > 0 ? "," : "").append(c.getString(i));
			}
			out.add(sb.toString());
		}
		c.close();
		return out;
	}

	@Test
	public void changedSchemaUpgradesKeepingKeptColumns() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = open(ctx, "<Database name='up.db' version='1'>"
				+ "<table name='translog'><field name='id'/><field name='amount'/></table>"
				+ "<table name='old'><field name='id'/><field name='x'/></table></Database>");
		ContentValues v = new ContentValues();
		v.put("amount", "1200");
		db.insert("translog", null, v);
		// Closed so the next open, at version 2, starts from the file.
		db.close();

		// translog gains a field, old goes, note (one field) comes.
		db = open(ctx, "<Database name='up.db' version='2'>"
				+ "<table name='translog'><field name='id'/><field name='amount'/><field name='cardNo'/></table>"
				+ "<table name='note'><field name='id'/></table></Database>");
		// id reads 1 although it was never set, amount keeps 1200, and the added cardNo comes back
		// empty.
		assertEquals(Arrays.asList("[id, amount, cardNo]", "1,1200,"), rows(db, "select * from translog"));
		assertEquals(Arrays.asList("[id]"), rows(db, "select * from note"));
		// Only note and translog remain; SQLite's own tables and android_metadata are filtered
		// out.
		assertEquals(Arrays.asList("[name]", "note", "translog"), rows(db,
				"select name from sqlite_master where type='table' and name not like '%sqlite%' "
						+ "and name <> 'android_metadata' order by name"));
		db.close();
	}

	@Test
	public void fieldAddedBeforeKeptOnesKeepsValuesInTheirColumns() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = open(ctx, "<Database name='mid.db' version='1'>"
				+ "<table name='translog'><field name='id'/><field name='amount'/><field name='cardNo'/></table></Database>");
		ContentValues v = new ContentValues();
		v.put("amount", "1200");
		v.put("cardNo", "6222");
		db.insert("translog", null, v);
		db.close();

		db = open(ctx, "<Database name='mid.db' version='2'>"
				+ "<table name='translog'><field name='id'/><field name='batch'/><field name='amount'/><field name='cardNo'/></table></Database>");
		// batch goes between id and amount, yet 1200 and 6222 stay under amount and cardNo, so
		// values move by column name, not by position.
		assertEquals(Arrays.asList("[id, batch, amount, cardNo]", "1,,1200,6222"), rows(db, "select * from translog"));
		db.close();
	}
}
