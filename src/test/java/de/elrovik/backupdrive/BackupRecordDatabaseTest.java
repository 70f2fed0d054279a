package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;

class BackupRecordDatabaseTest {

	static BackupRecord record(String name) throws Exception {
		return new BackupRecord(-1, name, 1000L, 2000L, -1L, "LocalSettings:x", "run.log", "/root", "/bk/" + name, "hash", 42L, 40L);
	}

	@Test
	void idsLoadDeleteAndFileRoundTrip() throws Exception {
		new File(TestInstall.create(), "data").mkdirs();

		BackupRecordDatabase.saveRecord(record("one"));
		BackupRecordDatabase.saveRecord(record("two"));
		BackupRecordDatabase.deleteRecord(1);
		BackupRecord three = record("three");
		three.logFile = null; // a run without a detailed log
		BackupRecordDatabase.saveRecord(three);

		// ids count on and are not reused after a delete; a missing id loads as null
		assertNull(BackupRecordDatabase.loadRecord(1));
		assertNull(BackupRecordDatabase.loadRecord(9));
		BackupRecord two = BackupRecordDatabase.loadRecord(2);
		assertEquals("two", two.jobName);
		assertEquals("/bk/two", two.backupDir);
		assertEquals(3, BackupRecordDatabase.loadAllRecords()[1].recordId);

		// the file holds what the database holds, with its next id
		Table table = new Table();
		table.load(BackupRecordDatabase.dbFile);
		assertEquals("3", table.getMeta("nextId"));
		assertEquals(2, table.records.size());
		Record loaded = table.records.get(0);
		assertEquals(2, loaded.getValueByName("ID"));
		assertEquals(2000L, loaded.getValueByName("TimeEnd"));
		assertEquals("LocalSettings:x", loaded.getValueByName("TransmissionData"));
		assertEquals(42L, loaded.getValueByName("TotalSize"));
		assertNull(table.records.get(1).getValueByName("Log"));
	}
}
