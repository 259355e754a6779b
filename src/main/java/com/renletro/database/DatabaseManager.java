/*
 * Keeps one shared instance that, once initialized with a Context, reads the table layout, builds
 * the helper and opens the writable database. Opening the database is what triggers creation or
 * upgrade of the schema.
 */
package com.renletro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renletro.dbexception.DatabaseException;

public class DatabaseManager {

	public static DatabaseManager instance = null;
	private DatabaseHelper helper;
	private DatabaseConfig config = null;
	private DatabaseTableInfo tableInfo = null;
	private SQLiteDatabase database;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}
	
	private void loadTableInfo() throws DatabaseException {
		tableInfo = config.loadDatabaseTables();
	}

	/**
	 * The order matters: the config must exist before the XML is loaded, and the helper needs the
	 * loaded table info.
	 */
	public void initialize(Context context) throws DatabaseException {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		config = new DatabaseConfig(context);
		loadTableInfo();
		helper = new DatabaseHelper(context, this.tableInfo, config);
		database = helper.getWritableDatabase();
	}
}
