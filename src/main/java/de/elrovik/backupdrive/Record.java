/*
 * Holds one row of a Table as an Object array indexed like the table's columns. It converts the
 * row to and from a pipe-separated line, where a NUL character marks a null value.
 */
package de.elrovik.backupdrive;

import java.util.regex.Pattern;

public class Record {
	public final Table table;
	public Object[] values;

	public Record(Table table) {
		this.table = table;
		values = new Object[table.structure.columns.length];
	}

	public Record(Table table, String recordstring) {
		this.table = table;
		values = new Object[table.structure.columns.length];

		// toString writes no separator for a single column
		if(recordstring.contains("|") || table.structure.columns.length == 1) {
			// Values are parsed by column type only when the part count equals the column count;
			// otherwise every value stays null. Text in a numeric column that does not parse
			// throws NumberFormatException.
			String[] split = recordstring.split(Pattern.quote("|"));
			if(split.length == table.structure.columns.length) {
				for(int i=0; i<table.structure.columns.length; i++) {
					// toString writes a null value as '\0', which stays null
					if(split[i].equals("\0")) {
						continue;
					}
					switch(table.structure.columns[i].getType().getSimpleName()) {
					case "String":
						values[i] = String.valueOf(split[i]);
						break;
					case "Integer":
						values[i] = Integer.valueOf(split[i]);
						break;
					case "Long":
						values[i] = Long.valueOf(split[i]);
						break;
					case "Boolean":
						values[i] = Boolean.valueOf(split[i]);
						break;
					default:
						values[i] = null;
						break;
					}
				}
			}
		}

	}

	public Record(Table table, Object[] objects) {
		this.table = table;
		values = new Object[table.structure.columns.length];
		// Copies by position: more objects than columns throws ArrayIndexOutOfBoundsException, and
		// fewer objects leave the trailing values null.
		for(int i=0; i<objects.length; i++) {
			values[i] = objects[i];
		}
	}

	public Object getValue(int id) {
		return values[id];
	}

	public Object getValueByName(String name) {
		int id = table.structure.indexOf(name);
		if(id != -1) {
			return values[id];
		}
		return null;
	}
	public void setValue(int id, Object object) {
		values[id] = object;
	}
	public void setValueByName(String name, Object object) {
		// An unknown name gives index -1 and throws ArrayIndexOutOfBoundsException, unlike
		// getValueByName, which returns null.
		values[table.structure.indexOf(name)] = object;
	}

	@Override
	public String toString() {
		String recordString = "";
		// Example: values {"a", null, 5} become a|\0|5, which the string constructor reads back
		// with the middle value null.
		for(int i=0; i<values.length; i++) {
			Object c = values[i];
			if(c != null) {
				recordString += values[i];
			} else {
				recordString += '\0';
			}
			if(i < values.length-1) {
				recordString += "|";
			}
		}
		return recordString;
	}
}
