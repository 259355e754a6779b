/*
 * A SAX handler that reads the database name, version, default table and table definitions. A
 * Database element supplies the attributes, each table element starts a definition, field elements
 * add columns to it, and the table's end tag stores it.
 */
package com.renletro.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TableXmlHandler extends DefaultHandler {

	 private List tables;
	 private TableDefinition currentTable;
	 private String databaseName = "";
	 /**
	  * These defaults remain if the document has no Database element.
	  */
	 private int version = 1;
	 private String defaultTable ="";

	 public List getTables(){
	  return tables;
	 }
	
	 public String getDatabaseName() {
		 return databaseName;
	 }
	 
	 public int getVersion() {
		 return version;
	 }
	 
	 public String getDefaultTable() {
		 return defaultTable;
	 }
	 
	 /**
	  * 结束标记元素
	  */
	 @Override
	 public void endElement(String uri, String localName, String qName)
	   throws SAXException {
	  if("table".equals(qName)){
	   // A table is only added once its end tag is reached, after all of its fields.
	   tables.add(currentTable);
	  }
	 }

	 /**
	  * 开始解析document
	  */
	 @Override
	 public void startDocument() throws SAXException {
	  // The list is created at document start, so getTables returns null before any parse.
	  tables = new ArrayList();
	 }

	 /**
	  * 开始标记元素
	  */
	 @Override
	 public void startElement(String uri, String localName, String qName,
	   Attributes attributes) throws SAXException {

	  if("Database".equals(qName)){
		  databaseName = attributes.getValue("name");
		  // The version attribute must be an integer; a missing or non-numeric value makes
		  // parseInt throw and ends the parse.
		  version = Integer.parseInt(attributes.getValue("version"));
		  defaultTable = attributes.getValue("defaultTable");
		  Log.d("TableHandler","mDatabaseName = " + databaseName);
	  } else if("table".equals(qName)){
		   currentTable = new TableDefinition(attributes.getValue("name"));
		   Log.d("TableHandler","table name = " + attributes.getValue("name"));
		   String pKey = attributes.getValue("primaryKey");
		   currentTable.setPrimaryKey(pKey);
		   Log.d("TableHandler","table primarykey = " + pKey);
	  } else if("field".equals(qName)){
		  try{
			  String field = attributes.getValue("name");
			  Log.d("TableHandler","filed = " + field);
			  // A field element must come after a table start tag, since only that sets
			  // currentTable.
			  currentTable.addField(field);
		  }catch(NumberFormatException e){
			  e.printStackTrace();
		  }
	  }
	 }
}
