/*
 * Checks that the background starter finds a job whose next run time has passed, runs it through
 * the backup queue, and moves its next run forward by whole repeat intervals, both on the job
 * object and in the saved job file. It also checks that a disabled job with the same due time is
 * left alone. The test sets up a fresh install, loads the jobs and sets the starter warmup to
 * zero. It then saves two jobs and starts the starter thread. Finally it polls the first queue
 * slot until its task is closed.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupStarterTest {

	@TempDir
	Path tmp;

	@Test
	void dueJobIsQueuedRunAndRescheduled() throws Exception {
		TestInstall.create();
		LogCleaner.logDirectory.mkdirs(); // the start's general log makes it
		BackupJobManager.loadJobs();
		// A warmup of zero lets the starter's first pass begin at once, inside the polling window
		// of at most 100 × 50 ms = 5 s.
		Settings.setSetting(Settings.backupstarterWarmup, "0");
		BackupQueue.initialize();
		File src = tmp.resolve("src").toFile();
		src.mkdirs();
		Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
		long hour = 3_600_000L;
		long due = System.currentTimeMillis() - hour - hour / 2;
		BackupJob off = job("Off", tmp.resolve("off").toString(), due, src);
		off.setEnabled(false);
		BackupJob job = job("Due", tmp.resolve("due").toString(), due, src);

		Thread starter = new Thread(new BackupStarter());
		// As a daemon thread, the starter's endless loop does not keep the JVM alive after the
		// test.
		starter.setDaemon(true);
		starter.start();
		// a pass looks at every job before it sleeps 10 s
		for (int i = 0; i < 100 && (BackupQueue.getTaskSlots()[0] == null
				|| BackupQueue.getTaskSlots()[0].state != TaskState.CLOSED); i++) Thread.sleep(50);

		assertEquals(TransferStatus.COMPLETED, BackupQueue.getTaskSlots()[0].handler.getStatus());
		assertTrue(tmp.resolve("due/src/a.txt").toFile().isFile());
		assertEquals(due + 2 * hour, job.getNextExecution());
		// The job is read back from its file to show that the new time was saved, not only set on
		// the object.
		File saved = new File(BackupJobManager.jobDirectory, job.getFileName());
		assertEquals(due + 2 * hour, BackupJobStorage.loadJob(saved).getNextExecution());
		assertFalse(tmp.resolve("off").toFile().exists());
		assertFalse(BackupQueue.isQueued(off));
	}

	/**
	 * Builds a local job with a one-hour repeat and one source, saves it to its file and adds it
	 * to the manager, where the starter finds it.
	 */
	private static BackupJob job(String name, String target, long next, File source) throws Exception {
		BackupJob job = JobFactory.createDefaultJob();
		job.setName(name);
		job.setBackupDir(target);
		job.setLocation(new LocalSettings());
		job.setNextExecution(next);
		job.setRepeatInterval(3_600_000L);
		job.getSourceList().addPath(source.getPath());
		BackupJobStorage.saveJob(job);
		BackupJobManager.addJob(job);
		return job;
	}
}
