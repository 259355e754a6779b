/*
 * Builds the SQLite schema from parsed table definitions and migrates it when the configured
 * version changes. On first creation every table is created and its name is saved through
 * DatabaseConfig. On upgrade, the saved names are compared with the new definitions: old-only
 * tables are dropped and new-only tables are created. Tables in both are rebuilt through a temp
 * table so their rows survive. The saved names are then replaced.
 */
package com.renletro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renletro.dbexception.DatabaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private DatabaseTableInfo tableInfo = null;
	private DatabaseConfig updateConfig = null;
	private List tables = null;

	public DatabaseHelper(Context context, DatabaseTableInfo tabInfo,
			DatabaseConfig updateCfg) {
		// Name and version come from the parsed XML; the version decides whether SQLiteOpenHelper
		// calls onCreate or onUpgrade.
		this(context, tabInfo.getName(), null, tabInfo.getVersion());
		this.tableInfo = tabInfo;
		this.updateConfig = updateCfg;
		this.tables = tabInfo.getTables();
	}


	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		Log.e("DataBaseHelper", "实例化数据库:name = " + name + " version = " + version);
	}

	/**
	 * The first field always becomes an integer autoincrement primary key and every later field
	 * TEXT; the table's primaryKey is only logged. For fields id, name, amount this yields "create
	 * table if not exists t(id integer primary key autoincrement,name TEXT,amount TEXT)".
	 */
	private void createTable(SQLiteDatabase db,TableDefinition table) throws DatabaseException {
		Log.d("DataBaseHelper", "createTable");
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		String tableName = table.getName();

		Log.d("DataBaseHelper", "tableName = " + tableName);
		Log.d("DataBaseHelper", "primaryKey = " + table.getPrimaryKey());
		List fields = table.getFields();
		sb.append(tableName);
		sb.append("(");
		// A table with no fields produces "name(", which fails in execSQL.
		for (int i = 0; i < fields.size(); i++) {
			if(i == 0) {
				// For a single field, the closing parenthesis is appended here, since the other
				// branches never run.
				sb.append(((TableField)fields.get(i)).name + " integer primary key autoincrement" + (fields.size() == 1 ? ")" : ","));
			} else if(i == fields.size() - 1){
				sb.append(((TableField)fields.get(i)).name + " TEXT)");
			} else {
				sb.append(((TableField)fields.get(i)).name + " TEXT,");
			}			
		}
		Log.d("DataBaseHelper", "" + sb.toString());
		db.execSQL(sb.toString());
	}

	public void dropTable(SQLiteDatabase db, String table) throws DatabaseException {
		String sql = "drop table if exists " + table;
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) throws DatabaseException {
		Log.d("DataBaseHelper", "onCreate");
		// This is the same list stored in this.tables by the first constructor.
		List tables = tableInfo.getTables();
		if(tables != null) {
			Iterator it = (tables).iterator();  
	        while(it.hasNext()){
	        	TableDefinition table = (TableDefinition)it.next();  
	    		Log.d("DataBaseHelper", "createTable....");
	    		createTable(db, table);
	        }  
	       
			// The saved names are the baseline that the next onUpgrade compares against.
			updateConfig.saveTableNames(this.tables);
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.d("DataBaseHelper", "onOpen");
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws DatabaseException {
		Log.d("DataBaseHelper", "onUpgrade");
		Log.d("DataBaseHelper", "old version = " + oldVersion + " new version = "
				+ newVersion);
		
		List hasOldTableList = new ArrayList();
		// These are the names saved at the last create or upgrade, not read from the database
		// itself.
		List oldTableNameList = updateConfig.getTableNames();
		List newTableNameList = new ArrayList();
		for(int i = 0;i < tables.size();i++) {
			newTableNameList.add(((TableDefinition)tables.get(i)).getName());
		}
		
	

		Log.d("DataBaseHelper","比对新老数据库结构...");
		//新老数据库比对
		if(oldTableNameList.size() != 0) {
			// With old tables a, b and new tables b, c: a is dropped, b is kept for migration, and
			// c is created in the next loop.
			for(int i =0;i< oldTableNameList.size();i++) {
				Log.d("DataBaseHelper","老数据库名称 = " + (String)oldTableNameList.get(i));
				//比对新旧数据库,旧数据库不在新数据库中，删除此老数据库
				if( !newTableNameList.contains((String)oldTableNameList.get(i))) {
					Log.d("DataBaseHelper","新数据库不包含此老数据库，删除");
					dropTable(db,(String)oldTableNameList.get(i));
				} else {
					//新数据库包含老数据库 加入保存列表
					hasOldTableList.add((TableDefinition)tables.get(newTableNameList.indexOf(oldTableNameList.get(i))));
				}
			}
		}


		
		// A table created here is empty and is not migrated.
		for(int i = 0;i < tables.size();i++) {
			Log.d("DataBaseHelper","新数据库名称 = " + ((TableDefinition)tables.get(i)).getName());
			if( !oldTableNameList.contains(((TableDefinition)tables.get(i)).getName())) {
				Log.d("DataBaseHelper","老数据库不包含此新数据库，创建");
				createTable(db,(TableDefinition)tables.get(i));
			}
		}
		
		// Each kept table is renamed to name_temp, recreated from the new definition, filled from
		// the temp table, and the temp table is dropped, all in one transaction.
		for(int i = 0;i < hasOldTableList.size();i++) {
			
			db.beginTransaction();
			TableDefinition tableDef = (TableDefinition)hasOldTableList.get(i);
			String tableName = tableDef.getName();
			
			
			// Only the cursor's column names are used, to learn which columns the existing table
			// has.
			Cursor c = db.rawQuery("select * from " + tableName, null);
			ArrayList oldColumnList = new ArrayList();
			String[] oldColumns = c.getColumnNames();
			//oldColumnList保存老表存在的字段
			for(int j = 0;j < oldColumns.length;j++) {
				oldColumnList.add(oldColumns[j]);
			}
			   
			//1.将旧表修改成临时表
			db.execSQL("alter table " + tableName + " rename to "+tableName +"_temp");
			
			//2.新建一个新表
			createTable(db,tableDef);
			
			//3.复制临时表数据到新表
			List newColumnList = tableDef.getFieldNames();
			StringBuilder sb = new StringBuilder();
			sb.append("insert into " + tableName + " select ");
			// With new columns id, name, note and an old table holding only id and name, this
			// builds "insert into t select id, name, '' from t_temp".
			for(int columns_i = 0;columns_i < newColumnList.size();columns_i++) {
				// Kept columns are selected by name in new-definition order, the insert's positions.
				if(oldColumnList.contains((String)newColumnList.get(columns_i))){
					sb.append((String)newColumnList.get(columns_i) + ", ");
				} else {
					//新表新增的字段用''补齐（首字段是自增主键，用null）
					sb.append(columns_i == 0 ? "null, " : "'', ");
				}
			}
			
			String sqlStr = sb.toString();
			
			// Removes the trailing ", " left by the last column.
			sqlStr = sqlStr.substring(0, sqlStr.length() - 2);
			
			sb = new StringBuilder();
			sb.append(sqlStr);

			sb.append(" from " + tableName + "_temp");
			sqlStr = sb.toString();
			Log.d("DataBaseHelper", "数据库迁移 sql = " + sqlStr);
			db.execSQL(sqlStr);
			
			//4.删除临时表
			String dDelName = tableName + "_temp";
			this.dropTable(db,dDelName);
			// Marking success before endTransaction makes it commit instead of rolling back.
			db.setTransactionSuccessful();
            db.endTransaction();
		}
		
		// Runs after every upgrade so the next comparison uses the current table names.
		updateConfig.saveTableNames(this.tables);
		
	}

}
