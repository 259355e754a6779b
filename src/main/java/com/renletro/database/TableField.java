/*
 * Holds one column name of a table definition.
 */
package com.renletro.database;

import java.io.Serializable;

public class TableField  implements Serializable{

	String name;

}
