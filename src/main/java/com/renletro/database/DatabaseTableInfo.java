/*
 * Holds the database name, version, default table name and table definitions read from the XML,
 * for use by the helper.
 */
package com.renletro.database;

import java.util.List;

public class DatabaseTableInfo {

	private int version;
	private String name;
	private String defaultTable;
	private List tables = null;

	
	public String getName() {
		return name;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTables(List tables) {
		this.tables = tables;
	}
	

	public int getVersion() {
		return this.version;
	}
	
	public void setDefaultTable(String name) {
		this.defaultTable = name;
	}
	
	public List getTables() {
		return this.tables;
	}

}
