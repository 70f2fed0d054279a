/*
 * Holds one table column's name and value type; TableStructure keeps an array of these to parse
 * and print rows.
 */
package de.elrovik.backupdrive;

public class Column {
	public String name;
	public Class<?> type;
	public Column(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Class<?> getType() {
		return type;
	}
	public void setType(Class<?> type) {
		this.type = type;
	}
}
