/*
 * Describes one table as a name, a primaryKey value and an ordered list of fields. Field order
 * decides the column order of the created table and of the migration insert.
 */
package com.renletro.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableDefinition implements Serializable {
	private String name;
	private String primaryKey;

	private List fields = new ArrayList();

	public TableDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setPrimaryKey(String pk) {
		this.primaryKey = pk;
	}

	public String getPrimaryKey() {
		return this.primaryKey;
	}

	public void addField(String filedName) {
		TableField field = new TableField();
		field.name = filedName;
		
		fields.add(field);
	}

	public List getFields() {
		return fields;
	}

	
	/**
	 * Returns a new list of names in field order, so changing it does not affect the definition.
	 */
	public List getFieldNames() {
		List list = new ArrayList();
		for(int i = 0;i < fields.size();i++) {
			list.add(((TableField)fields.get(i)).name);
		}
		return list;
	}

}
