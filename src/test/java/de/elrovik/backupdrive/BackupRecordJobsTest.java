/*
 * Runs real local backups with BackupTask, then restores, deletes, cancels and exports the
 * resulting records. It checks the files on disk, the record database and the statistics counters.
 * backup builds a small source tree under the work folder, runs the task to its end and returns
 * the newest record. run starts any task by setting RUNNING and waits until its state is CLOSED.
 * Each test uses its own job name and folder, so their backups do not overlap.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Restore, delete and ZIP export of records written by real local backups. */
class BackupRecordJobsTest {

	/**
	 * Temporary folder shared by all tests; each backup lives in a subfolder named after its job.
	 */
	static File work;

	@BeforeAll
	static void install() throws Exception {
		new File(TestInstall.create(), "logs").mkdirs();
		Statistics.init();
		work = Files.createTempDirectory("bdjobs").toFile();
	}

	/**
	 * A fixed past time, set below as the modification time of sub/b.txt.
	 */
	static final long OLD_TIME = 1577880000000L;
	/**
	 * Mixes CR, LF, NUL and a byte above 127, so any line-ending or character-set conversion would
	 * change the file.
	 */
	static final byte[] BINARY = {10, 13, 10, 0, (byte) 200, 13};

	/** Backs up root/src (a.txt, bin.dat, sub/b.txt) into target with BackupTask and returns its record. */
	static BackupRecord backup(String name, TransferLocation location, String target) throws Exception {
		File src = new File(work, name + "/src");
		new File(src, "sub").mkdirs();
		write(new File(src, "a.txt"), "alpha");
		Files.write(new File(src, "bin.dat").toPath(), BINARY);
		write(new File(src, "sub/b.txt"), "beta");
		new File(src, "sub/b.txt").setLastModified(OLD_TIME);
		BackupJob job = JobFactory.createDefaultJob();
		job.setName(name);
		job.setLocation(location);
		job.setBackupDir(target);
		PathList list = new PathList();
		list.addPath(src.getPath());
		job.setSourceList(list);
		// Stores the path list under its MD5 as saving a job does; a job whose list file is
		// missing fails to load.
		FileListStore.save(list);
		BackupTask task = run(new BackupTask(job, true));
		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		BackupRecord[] records = BackupRecordDatabase.loadAllRecords();
		// Ids only count up and records load in id order, so the last record belongs to this
		// backup.
		return records[records.length - 1];
	}

	static <T extends TransmissionTask> T run(T task) throws InterruptedException {
		task.handler.setStatus(TransferStatus.RUNNING);
		// The loop waits up to 600 times 50 ms, 30 seconds, for the task to close.
		for (int i = 0; i < 600 && task.state != TaskState.CLOSED; i++) Thread.sleep(50);
		assertEquals(TaskState.CLOSED, task.state);
		return task;
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static Set<String> zipNames(File zip) throws Exception {
		Set<String> names = new HashSet<String>();
		try (ZipFile zf = new ZipFile(zip)) {
			for (ZipEntry e : Collections.list(zf.entries())) names.add(e.getName());
		}
		return names;
	}

	@Test
	void restoreBringsBackChangedAndDeletedFiles() throws Exception {
		BackupRecord rec = backup("restore", new LocalSettings(), new File(work, "restore/bk").getPath());
		// rootDir is the folder that held src, so the source tree is found again under it.
		File src = new File(rec.rootDir, "src");
		write(new File(src, "a.txt"), "changed");
		new File(src, "sub/b.txt").delete();
		new File(src, "sub").delete();
		int restores = Statistics.getInt("Restore", "performed_count");

		RestoreTask task = run(new RestoreTask(JobFactory.createRestoreJob(rec), true));

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		assertEquals("alpha", read(new File(src, "a.txt")));
		assertEquals("beta", read(new File(src, "sub/b.txt")));
		// A negative count is taken as 0, so the first restore counted gives 1.
		assertEquals(Math.max(restores, 0) + 1, Statistics.getInt("Restore", "performed_count"));
	}

	@Test
	void deleteRemovesBackupContentAndRecord() throws Exception {
		BackupRecord rec = backup("delete", new LocalSettings(), new File(work, "delete/bk").getPath());
		int deletes = Statistics.getInt("Delete", "performed_count");

		DeleteTask task = run(new DeleteTask(JobFactory.createSimpleJob(rec), true));

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		// The backup folder itself remains but must be empty.
		assertEquals(0, new File(rec.backupDir).list().length);
		assertNull(BackupRecordDatabase.findRecord(rec.recordId));
		assertEquals(Math.max(deletes, 0) + 1, Statistics.getInt("Delete", "performed_count"));
	}

	@Test
	void deleteCancelledBeforeItsStartEndsAndKeepsTheBackup() throws Exception {
		BackupRecord rec = backup("cancel", new LocalSettings(), new File(work, "cancel/bk").getPath());
		DeleteTask task = new DeleteTask(JobFactory.createSimpleJob(rec), true);
		Thread.sleep(600); // the worker waits for Start, as behind the task window

		// Cancelling before the start must end the worker thread with an error in currentAction
		// and leave both the backup files and the record in place.
		task.handler.setStatus(TransferStatus.CANCELED);
		for (int i = 0; i < 100 && task.worker.isThreadAlive(); i++) Thread.sleep(50);

		assertFalse(task.worker.isThreadAlive());
		assertTrue(task.info.currentAction.startsWith(TransferProcessInfo.errorPrefix), task.info.currentAction);
		assertTrue(new File(rec.backupDir, "src/a.txt").isFile());
		assertNotNull(BackupRecordDatabase.findRecord(rec.recordId));
	}

	@Test
	void zipExportWritesTheBackupTreeAndRemovesTheTempFolder() throws Exception {
		BackupRecord rec = backup("zip", new LocalSettings(), new File(work, "zip/bk").getPath());
		RestoreJob job = JobFactory.createRestoreJob(rec);
		File zip = new File(work, "zip/export.zip");
		// The root directory carries the ZIP path, as the history window sets it.
		job.setRootDirectory(zip.getPath());

		DownloadZipTask task = run(new DownloadZipTask(job, true));

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		assertTrue(zipNames(zip).containsAll(Arrays.asList("src/a.txt", "src/sub/b.txt")), zipNames(zip).toString());
		// After the export, the program's temp folder must be empty.
		assertEquals(0, new File(BackupDrive.tempDir).list().length);
	}

	@Test
	void restoreAndZipExportKeepPathsThatRepeatTheBackupFolder() throws Exception {
		BackupRecord rec = backup("repeat", new LocalSettings(), new File(work, "repeat/bk").getPath());
		// Creates src followed by the backup folder's own path inside the backup, so a stored path
		// repeats that folder. Only its leading copy may be removed when files are mapped back.
		File inner = new File(new File(rec.backupDir, "src"), rec.backupDir);
		inner.mkdirs();
		write(new File(inner, "r.txt"), "r");

		run(new RestoreTask(JobFactory.createRestoreJob(rec), true));
		RestoreJob job = JobFactory.createRestoreJob(rec);
		File zip = new File(work, "repeat/export.zip");
		job.setRootDirectory(zip.getPath());
		run(new DownloadZipTask(job, true));

		assertEquals("r", read(new File(new File(rec.rootDir, "src"), rec.backupDir + "/r.txt")));
		assertTrue(zipNames(zip).contains("src" + rec.backupDir + "/r.txt"), zipNames(zip).toString());
	}

	@Test
	void restoreRefusesTargetOutsideTheRoot() throws Exception {
		BackupRecord rec = backup("outside", new LocalSettings(), new File(work, "outside/bk").getPath());
		// a backed-up name with a backslash turns into "../" on the local side
		write(new File(rec.backupDir, "..\\escaped.txt"), "x");

		RestoreTask task = run(new RestoreTask(JobFactory.createRestoreJob(rec), true));

		assertEquals(TransferStatus.FAILED, task.handler.getStatus());
		// The whole restore fails, and nothing is written into the parent of the root folder.
		assertFalse(new File(new File(rec.rootDir).getParentFile(), "escaped.txt").exists());
	}
}
