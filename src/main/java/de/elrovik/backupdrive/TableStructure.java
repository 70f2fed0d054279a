/*
 * Describes a table's columns and converts them to and from a text form such as
 * String::name|Integer::size, where each part is a type name, two colons and a column name. Column
 * lookups by name ignore case.
 */
package de.elrovik.backupdrive;

import java.util.regex.Pattern;

public class TableStructure {
	public static final int DEFAULT_CAPACITY = 16;
	public Column[] columns = new Column[DEFAULT_CAPACITY];

	public TableStructure(String structureString) {
		String[] splits = structureString.split(Pattern.quote("|"));
		columns = new Column[splits.length];
		int i = 0;
		for (String split : splits) {
			// Each part must contain ::, or index 1 throws ArrayIndexOutOfBoundsException. A type
			// other than String, Integer, Long or Boolean gives a null type.
			String type = split.split(Pattern.quote("::"))[0];
			String name = split.split(Pattern.quote("::"))[1];
			Class<?> type_class;
			switch (type) {
			case "String":
				type_class = String.class;
				break;
			case "Integer":
				type_class = Integer.class;
				break;
			case "Long":
				type_class = Long.class;
				break;
			case "Boolean":
				type_class = Boolean.class;
				break;
			default:
				type_class = null;
			}
			columns[i] = new Column(name, type_class);
			i++;
		}
	}

	public TableStructure(Column[] columns) {
		this.columns = columns;
	}

	@Override
	public String toString() {
		String structureString = "";
		for(int i=0; i<columns.length; i++) {
			Column column = columns[i];
			structureString += column.getType().getSimpleName() + "::" + column.getName();

			if(i < columns.length-1) {
				structureString += "|";
			}
		}
		return structureString;
	}

	public Column getColumn(int id) {
		Column columnHead = null;
		try {
			// An out-of-range id is caught and gives null instead of throwing.
			columnHead = columns[id];
		} catch(Exception e) {
			//NOP
		}
		return columnHead;
	}
	public Column getColumnByName(String name) {
		Column columnHead = null;
		for (Column column : columns) {
			if(column.name.equalsIgnoreCase(name)) {
				columnHead = column;
			}
		}
		return columnHead;
	}
	public int indexOf(String name) {
		int id = -1;
		// The loop does not stop at a match, so among names that differ only in case the last one
		// wins; no match gives -1.
		for (int i= 0; i<columns.length; i++) {
			if(columns[i].getName().equalsIgnoreCase(name)) {
				//Matches with searched column name, save ID
				id = i;
			}
		}
		return id;
	}

	public String getColumnName(int id) {
		return columns[id].name;
	}
}
