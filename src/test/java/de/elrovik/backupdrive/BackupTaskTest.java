/*
 * Runs real backups to the local disk through a BackupTask, started the same way as the direct
 * backup window starts one. The tests check the copied tree, the kept modification times, the
 * saved record, the statistics counter, the refusal of a non-empty target, how target placeholders
 * are filled, and the remaining-time text. install runs once: it makes the log folder, turns on
 * timestamp copying and keeps the logs of successful runs. Each test goes through run, which saves
 * a job, sets its task running and polls until the task is closed.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupTaskTest {

	@TempDir
	Path tmp;

	@BeforeAll
	static void install() throws Exception {
		TestInstall.create();
		LogCleaner.logDirectory.mkdirs(); // the start's general log makes it
		BackupJobManager.loadJobs();
		Settings.setSetting(Settings.transmissionOvertakeModifytimestamp, "true");
		Settings.setSetting(Settings.loggingDeleteNonFailed, "false");
		Statistics.init();
	}

	@Test
	void directBackupCopiesTreeAndSavesRecordAndCounters() throws Exception {
		File src = tmp.resolve("src").toFile();
		File a = write(new File(src, "docs/a.txt"), "hello");
		write(new File(src, "docs/sub/deep/c.txt"), "deep");
		write(new File(src, "pics/p.bin"), "pic");
		a.setLastModified(1_500_000_000_000L);
		// A negative reading counts as 0, so the expected value after one run is this base plus 1.
		int performed = Math.max(0, Statistics.getInt("Backup", "performed_count"));

		BackupTask task = run(tmp.resolve("out").toString() + "/{timestamp}", new File(src, "docs"), new File(src, "pics"));

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		File[] runs = tmp.resolve("out").toFile().listFiles();
		assertEquals(1, runs.length);
		assertTrue(!runs[0].getName().contains("{"));
		File copy = new File(runs[0], "docs/a.txt");
		assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));
		assertEquals(1_500_000_000_000L, copy.lastModified());
		assertTrue(new File(runs[0], "docs/sub/deep/c.txt").isFile());
		assertTrue(new File(runs[0], "pics/p.bin").isFile());

		BackupRecord[] records = BackupRecordDatabase.loadAllRecords();
		BackupRecord rec = records[records.length - 1];
		assertEquals("Job", rec.jobName);
		// The sources docs and pics share the parent src, which becomes the record's root, and
		// both copies sit below the run folder relative to it.
		assertEquals(src.getPath(), rec.rootDir);
		assertEquals(runs[0].getPath(), rec.backupDir);
		// 12 bytes are "hello" (5) + "deep" (4) + "pic" (3).
		assertEquals(12, rec.transferredSize);
		assertTrue(new File(LogCleaner.logDirectory, rec.logFile).isFile());
		assertEquals(performed + 1, Statistics.getInt("Backup", "performed_count"));
	}

	@Test
	void nonEmptyTargetIsRefused() throws Exception {
		File src = tmp.resolve("src").toFile();
		write(new File(src, "docs/a.txt"), "hello");
		File target = tmp.resolve("target").toFile();
		write(new File(target, "old.txt"), "old");

		BackupTask task = run(target.getPath(), new File(src, "docs"));

		assertEquals(TransferStatus.FAILED, task.handler.getStatus());
		// The run fails before copying, so the target still holds only old.txt.
		assertEquals("Backupdirectory isn't empty!", task.worker.lastError.getMessage());
		assertEquals(1, target.list().length);
	}

	@Test
	void copyIsRelativeToParentOfShallowestSource() throws Exception {
		File src = tmp.resolve("src").toFile();
		File deepFile = write(new File(src, "x/y/q/z.txt"), "z");
		write(new File(src, "x/w/v.txt"), "v");
		File target = tmp.resolve("target").toFile();

		// The shallowest source is src/x/w, whose parent is src/x. Both copies are relative to
		// src/x, giving y/q/z.txt and w/v.txt rather than paths starting at x.
		run(target.getPath(), deepFile, new File(src, "x/w"));

		assertTrue(new File(target, "y/q/z.txt").isFile());
		assertTrue(new File(target, "w/v.txt").isFile());
	}

	@Test
	void rootTextRecurringDeeperInASourcePathIsKept() throws Exception {
		File src = tmp.resolve("src").toFile();
		// The source root's path text appears again as nested folders inside docs. The copy must
		// strip only the leading root and keep that inner repeat.
		write(new File(new File(src, "docs"), src.getPath() + "/f.txt"), "f");
		File target = tmp.resolve("target").toFile();

		run(target.getPath(), new File(src, "docs"));

		assertTrue(new File(target, "docs" + src.getPath() + "/f.txt").isFile());
	}

	@Test
	void hourAndTimestampInTheTargetUseTheDayClock() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone in which it is now 15 o'clock, which a 12-hour clock writes as 03
		int offset = (15 - LocalTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
		try {
			File src = tmp.resolve("src").toFile();
			write(new File(src, "docs/a.txt"), "hello");

			run(tmp.resolve("out").toString() + "/{hour}/{timestamp}", new File(src, "docs"));

			// The hour folder must be 15, not 03, which shows the 24-hour clock.
			assertArrayEquals(new String[] {"15"}, tmp.resolve("out").toFile().list());
			String[] runs = tmp.resolve("out/15").toFile().list();
			assertTrue(runs[0].matches("\\d{4}-\\d\\d-\\d\\d_15-\\d\\d-\\d\\d"), runs[0]);
			BackupRecord[] records = BackupRecordDatabase.loadAllRecords();
			// The first 14 characters, "yyyy-MM-dd_15-", are the date and hour, which the log file
			// name must share with the run folder.
			assertTrue(records[records.length - 1].logFile.startsWith(runs[0].substring(0, 14)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void remainingTimeIsRoundedToTheNearestStep() throws Exception {
		BackupJob job = JobFactory.createDefaultJob();
		job.setLocation(new LocalSettings());
		TransmissionTask task = new TransmissionTask(job, TransmissionTaskType.BACKUP, true);
		task.handler.setStatus(TransferStatus.RUNNING);
		task.info.runningSince = System.currentTimeMillis() - 20_500;
		task.info.bytesDone = 2000; // 100 bytes per second

		// 4200 bytes are left, at about 100 B/s, which is about 42 s, shown as 40.
		task.info.totalSize = 2000 + 42 * 100;
		assertEquals("About 40 seconds", task.info.getRemainingTimeText());
		// 258,000 bytes are left, which is 2580 s or 43 minutes, shown as 45.
		task.info.totalSize = 2000 + 43 * 60 * 100;
		assertEquals("About 45 minutes", task.info.getRemainingTimeText());
	}

	@Test
	void backupCompletesWhenItsLogFileCannotBeOpened() throws Exception {
		File src = tmp.resolve("src").toFile();
		write(new File(src, "a.txt"), "hello");
		// With the log folder renamed away, the run log cannot be opened. The backup must still
		// complete.
		File away = new File(TestInstall.dir, "logs.away");
		assertTrue(LogCleaner.logDirectory.renameTo(away));
		try {
			BackupTask task = run(tmp.resolve("target").toString(), src);
			assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		} finally {
			// The folder is put back so that later tests in this class find it.
			away.renameTo(LogCleaner.logDirectory);
		}
	}

	/** Saves the job as the editor does, starts it as DirectBackupWindow does and waits until the task is closed. */
	private static BackupTask run(String target, File... sources) throws Exception {
		BackupJob job = JobFactory.createDefaultJob();
		job.setName("Job");
		job.setBackupDir(target);
		job.setLocation(new LocalSettings());
		for (File f : sources) job.getSourceList().addPath(f.getPath());
		BackupJobStorage.saveJob(job);
		BackupTask task = new BackupTask(job, true);
		task.handler.setStatus(TransferStatus.RUNNING);
		// The wait is at most 200 × 50 ms = 10 s. A task still open then is returned as is, and
		// the caller's status check fails.
		for (int i = 0; i < 200 && task.state != TaskState.CLOSED; i++) Thread.sleep(50);
		return task;
	}

	/**
	 * Creates any missing parent folders, so deep test trees need no separate mkdirs.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}
}
