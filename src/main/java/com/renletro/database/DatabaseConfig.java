/*
 * Loads the table layout from the asset database.xml and records which table names are currently
 * in use. The names are kept in the private SharedPreferences file "tables_info" under a count key
 * "tables_num" and keys "tables_0", "tables_1" and so on. Reading stops at the stored count, so
 * keys beyond it are ignored.
 */
package com.renletro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.renletro.dbexception.DatabaseException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DatabaseConfig {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;

	public DatabaseConfig(Context context) {
		this.context = context;
		// 获取SharedPreferences对象
		String table_info = "tables_info";
		preferences = this.context.getSharedPreferences(table_info,
				Context.MODE_PRIVATE);
		// A single editor is kept and reused by every save.
		editor = preferences.edit();
	}

	/**
	 * 获取旧的数据库设置
	 */
	public List getTableNames() throws DatabaseException {
		List tableNames = new ArrayList();
		// With no saved count this is 0, so the result is an empty list.
		int num = preferences.getInt("tables_num", 0);
		for (int i = 0; i < num; i++) {
			// An index missing below the count yields "unknow" instead of null.
			tableNames.add(preferences.getString("tables_" + i, "unknow"));
		}
		return tableNames;
	}

	/**
	 * 保存旧的数据库设置
	 */
	public void saveTableNames(List tables) throws DatabaseException {
		Log.d("DataBaseConfig", "保存老数据库结构");
		// A null or empty list leaves the stored names as they were, but commit still runs.
		if(tables != null && tables.size() > 0) {
			Log.d("DataBaseConfig", "保存老数据库结构");
			editor.putInt("tables_num", tables.size());
			for (int i = 0; i < tables.size(); i++) {
				// Every element must be a TableDefinition, or the cast throws ClassCastException.
				editor.putString("tables_" + i, ((TableDefinition) tables.get(i)).getName());
			}
		}

		editor.commit();
	}


	/**
	 * 根据xml文件获取数据列表定义
	 */
	public DatabaseTableInfo loadDatabaseTables() throws DatabaseException {		
		Log.d("DataBaseConfig", "readDatabaseTable");

		DatabaseTableInfo tableInfo = new DatabaseTableInfo();
		InputStream is = null;
		// 获得assets资源管理器
		try {
			AssetManager am = this.context.getResources().getAssets();
			is = am.open("database.xml");
			TableXmlHandler tableHandler = new TableXmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    xr.setContentHandler(tableHandler);
		    // The asset is decoded as UTF-8 regardless of any encoding declared in the XML.
		    InputSource ins = new InputSource(new InputStreamReader(is, "UTF-8"));
		    xr.parse(ins);
			tableInfo.setName(tableHandler.getDatabaseName());
			tableInfo.setVersion(tableHandler.getVersion());
			tableInfo.setDefaultTable(tableHandler.getDefaultTable());
			tableInfo.setTables(tableHandler.getTables());
			is.close();
		} catch (Exception e) {
			e.printStackTrace();			
			throw new DatabaseException("读取数据库tables出错");
		}
		return tableInfo;
	}
}
