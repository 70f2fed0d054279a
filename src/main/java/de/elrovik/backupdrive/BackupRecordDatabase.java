/*
 * Persists BackupRecord objects as rows of one table file, which is opened lazily on first access
 * and held in a static field. Every write adds or removes a row in memory and then saves the whole
 * table back to the file. Row IDs come from a "nextId" meta value that holds the last ID issued,
 * so IDs keep rising and are not reused after deletion. toBackupRecord maps the twelve columns
 * back to the loading constructor by position.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.IOException;

public class BackupRecordDatabase {
	
	public static final File dbFile = new File(BackupDrive.installDir+File.separator+"data"+File.separator+"backups.db");
	/**
	 * toBackupRecord and insertRecord rely on this column order by index, and each stored value's
	 * type must match the cast used when reading it.
	 */
	public static final TableStructure columns = new TableStructure(new Column[] {
			new Column("ID", Integer.class),		//0
			new Column("BackupJobName", String.class),		//1
			new Column("TimeStart", Long.class),		//2
			new Column("TimeEnd", Long.class),		//3
			new Column("Expire", Long.class),		//4
			new Column("TransmissionData", String.class),		//5
			new Column("Log", String.class),		//6
			new Column("RootDir", String.class),		//7
			new Column("BackupDir", String.class),		//8
			new Column("SourceListHash", String.class),		//9
			new Column("TotalSize", Long.class),		//10
			new Column("TransferredSize", Long.class)		//11
	});
	private static Table database;
	
	//--------[BACKUPRECORD FILES]--------
	
	/**
	 * Open the database if necessary and write backupRecord to it
	 * @param backupRecord
	 * @throws IOException
	 */
	public static void saveRecord(BackupRecord backupRecord) throws IOException {
		if (database==null) {
			openDatabase();
		}
		// The meta value changes before the row is added, so the in-memory counter advances even
		// if the save below throws.
		final int id = nextRecordId();
		database.setMeta("nextId", String.valueOf(id));
		Record rec = new Record(database, new Object[] {
				id,
				backupRecord.jobName,
				backupRecord.startTime,
				backupRecord.endTime,
				backupRecord.expireTime,
				backupRecord.transmissionData,
				backupRecord.logFile,
				backupRecord.rootDir,
				backupRecord.backupDir,
				backupRecord.sourceListHash,
				backupRecord.totalSize,
				backupRecord.transferredSize
		});
		database.manager.add(rec);
		database.save(dbFile);
	}
	
	public static BackupRecord loadRecord(int recordID) throws Exception {
		Record record = findRecord(recordID);
		if (record!=null) {
			return BackupRecordDatabase.toBackupRecord(record);
		} else {
			return null;
		}
	}
	
	public static void deleteRecord(int recordID) throws IOException {
		if (database==null) {
			openDatabase();
		}
		database.manager.remove(findRecord(recordID));
		database.save(dbFile);
	}
	
	/** Loads all Records */
	public static BackupRecord[] loadAllRecords() throws Exception {
		Record[] records = BackupRecordDatabase.findAllRecords();
		BackupRecord[] backupRecords = new BackupRecord[records.length];
		// An empty table gives null, not an empty array.
		if (records.length==0) {
			return null;
		}
		// Non-null rows are packed to the front, so any skipped null rows leave null entries at
		// the end.
		int index = 0;
		for (Record record : records) {
			if (record!=null) {
				backupRecords[index] = BackupRecordDatabase.toBackupRecord(record);
				index += 1;
			}
		}
		return backupRecords;
	}
	
	/** Inserts a Record into the currently opened Database with a unique ID */
	public static void insertRecord(Record rec) throws IOException {
		if (database==null) {
			openDatabase();
		}
		final int id = nextRecordId();
		database.setMeta("nextId", String.valueOf(id));
		// Any ID already in the given record is overwritten with the new one.
		rec.setValueByName(columns.getColumnName(0), id);
		database.manager.add(rec);
		database.save(dbFile);
	}
	
	/** Searches for a Record with the specified ID */
	public static Record findRecord(int recordID) throws IOException {
		if (database==null) {
			openDatabase();
		}
		RecordManager handler = database.getManager();
		// Only the first match is used; IDs are unique as long as every row came through
		// saveRecord or insertRecord.
		Record[] records = handler.find(columns.getColumnName(0), recordID);
		// find gives null when no record has this id
		return records == null ? null : records[0];
	}
	
	/** Searches for all Records in the currently opened Database */
	public static Record[] findAllRecords() throws IOException {
		if (database==null) {
			openDatabase();
		}
		return database.getManager().getAll();
	}
	
	/** Generates a unique ID for the currently opened Databse */
	private static int nextRecordId() {
		// Example: meta "7" gives 8, and no meta yet gives 1.
		int id = 0;
		String meta_id = database.getMeta("nextId");
		if (meta_id!=null) {
			id = Integer.valueOf(meta_id);
		}
		id += 1;
		return id;
	}
	
	private static BackupRecord toBackupRecord(Record record) throws Exception {
		return new BackupRecord(
			(Integer)record.getValueByName(columns.getColumnName(0)),
			(String)record.getValueByName(columns.getColumnName(1)),
			(Long)record.getValueByName(columns.getColumnName(2)),
			(Long)record.getValueByName(columns.getColumnName(3)),
			(Long)record.getValueByName(columns.getColumnName(4)),
			(String)record.getValueByName(columns.getColumnName(5)),
			(String)record.getValueByName(columns.getColumnName(6)),
			(String)record.getValueByName(columns.getColumnName(7)),
			(String)record.getValueByName(columns.getColumnName(8)),
			(String)record.getValueByName(columns.getColumnName(9)),
			(Long)record.getValueByName(columns.getColumnName(10)),
			(Long)record.getValueByName(columns.getColumnName(11)));
	}
	
	private static void openDatabase() throws IOException {
		// A missing file leaves an empty table; the file is first written by the next save.
		database = new Table(columns);
		if (dbFile.exists()) {
			database.load(dbFile);
		}
	}
	
	private static void closeDatabase() {
		// Clearing the field makes the next access reload the table from disk.
		database = null;
	}
	
	public static boolean exists() {
		// Checks only the file, not whether the table has been opened.
		if (dbFile.exists()) {
			return true;
		}
		return false;
	}
	
}
