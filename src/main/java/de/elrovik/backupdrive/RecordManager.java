package de.elrovik.backupdrive;

import java.util.ArrayList;

public class RecordManager {
	private final Table database;
	public RecordManager(Table database) {
		this.database = database;
	}
	/**
	 * Adds a record to the database
	 * @param rec record
	 */
	public void add(Record rec) {
		database.records.add(rec);
	}
	/**
	 * Removes a record from the database
	 * @param rec record to remove
	 */
	public void remove(Record rec) {
		database.records.remove(rec);
	}

	/**
	 * Finds all records whose value in the column with the given name equals the searched object
	 * @param name name of the column to be searched in
	 * @param object searched value
	 * @return a list of matches, or null if there are none
	 */
	public Record[] find(String name, Object object) {
		ArrayList<Record> data = new ArrayList<Record>();
		for (Record rec : database.records) {
			//Check if data in the recordField matches with the searched column
			if (rec != null && rec.getValueByName(name) != null && rec.getValueByName(name).equals(object)) {
				data.add(rec);
			}
		}
		//Return null if no match could be found
		if(data.size() == 0) {
			return null;
		} else {
			Record[] records = new Record[data.size()];
			records = data.toArray(records);
			return records;
		}
	}

	/**
	 * Returns all records of this table
	 * @return all records
	 */
	public Record[] getAll() {
		Record[] records = new Record[database.records.size()];
		records = database.records.toArray(records);
		return records;
	}
}
