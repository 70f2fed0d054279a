/*
 * Covers the logging settings. A backup with detailed logging off must still complete and leave
 * one record, but write no run log. LogCleaner.deleteOldLogs must remove only .log files older
 * than the set number of days, and nothing when auto delete is off or the days are 0. setUp
 * installs once and makes the log and jobs folders; the tests share the settings.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoggingOptionsTest {

	@BeforeAll
	static void setUp() throws IOException {
		TestInstall.create();
		LogCleaner.logDirectory.mkdirs();
		BackupJobManager.loadJobs(); // as the start does: makes the jobs folder
	}

	@Test
	void backupWithoutDetailedLogCompletesAndIsRecorded() throws Exception {
		Settings.setSetting(Settings.loggingDetailed, "false");
		File source = new File(TestInstall.dir, "source");
		source.mkdir();
		Files.write(new File(source, "a.txt").toPath(), "hello".getBytes());
		BackupJob job = JobFactory.createDefaultJob();
		job.setLocation(new LocalSettings());
		job.setBackupDir(new File(TestInstall.dir, "target").getPath());
		PathList sources = new PathList();
		sources.addPath(source.getPath());
		job.setSourceList(sources);
		// The job gets its file name from the manager before saveJob stores it.
		job.setFileName(BackupJobManager.generateFileName());
		BackupJobStorage.saveJob(job);

		BackupTask task = new BackupTask(job, true);
		task.handler.setStatus(TransferStatus.RUNNING);
		// The test waits on the worker thread for at most 200 × 100 ms = 20 s.
		for (int i = 0; i < 200 && task.worker.isThreadAlive(); i++) Thread.sleep(100);

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		assertNull(task.worker.lastError);
		assertTrue(new File(TestInstall.dir, "target/source/a.txt").isFile());
		// Exactly one record is expected, since this is the only backup run in this install.
		assertEquals(1, BackupRecordDatabase.loadAllRecords().length);
		// Run logs carry "_BACKUP_" in their names; none means this run wrote no log file.
		assertEquals(0, LogCleaner.logDirectory.list((dir, name) -> name.contains("_BACKUP_")).length);
	}

	@Test
	void onlyLogFilesOlderThanTheDaysAreDeleted() throws IOException {
		Settings.setSetting(Settings.loggingAutodelete, "true");
		Settings.setSetting(Settings.loggingAutodeleteDays, "7");
		// 8 days is older than 7 and is deleted, and 6 days is kept. old.txt is 30 days old but is
		// kept because it is not a .log file.
		File old = file("old.log", 8), young = file("young.log", 6), oldText = file("old.txt", 30);
		LogCleaner.deleteOldLogs();
		assertFalse(old.exists());
		assertTrue(young.exists());
		assertTrue(oldText.exists());
	}

	@Test
	void nothingIsDeletedWhenOffOrDaysNotPositive() throws IOException {
		File old = file("kept.log", 30);
		Settings.setSetting(Settings.loggingAutodelete, "false");
		LogCleaner.deleteOldLogs();
		assertTrue(old.exists());
		Settings.setSetting(Settings.loggingAutodelete, "true");
		// With days at 0, auto delete does nothing even though it is on.
		Settings.setSetting(Settings.loggingAutodeleteDays, "0");
		LogCleaner.deleteOldLogs();
		assertTrue(old.exists());
	}

	private static File file(String name, int daysOld) throws IOException {
		File file = new File(LogCleaner.logDirectory, name);
		file.createNewFile();
		// 24L makes the product long. In int, 30 days would be 2,592,000,000 ms, which is above
		// Integer.MAX_VALUE (2,147,483,647) and overflows.
		file.setLastModified(System.currentTimeMillis() - daysOld * 24L * 60 * 60 * 1000);
		return file;
	}
}
