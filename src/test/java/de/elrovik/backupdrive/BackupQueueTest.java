/*
 * Checks the backup queue's rules: a full queue refuses jobs, a name already queued or running is
 * not queued again, and a task slot is reused only once its task is closed. init writes the slot
 * and thread counts to the settings and then re-initializes the queue, so each test starts from an
 * empty queue of its chosen size. The last test checks that the monitoring window runs code on a
 * thread only while it is shown.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BackupQueueTest {

	@BeforeAll
	static void install() throws Exception {
		TestInstall.create();
		LogCleaner.logDirectory.mkdirs(); // the start's general log makes it
		BackupJobManager.loadJobs();
	}

	@Test
	void fullQueueRefusesFurtherJobs() {
		// Two queue slots and one task thread: A and B fill the queue and C is left out.
		init("2", "1");
		BackupQueue.enqueue(job("A"));
		BackupQueue.enqueue(job("B"));
		BackupJob c = job("C");
		BackupQueue.enqueue(c);

		assertEquals(0, BackupQueue.countFreeQueueSlots());
		assertFalse(BackupQueue.isQueued(c));
	}

	@Test
	void jobWithQueuedOrRunningNameIsNotQueuedTwice() {
		init("4", "1");
		BackupJob a = job("A");
		BackupQueue.enqueue(a);
		BackupQueue.enqueue(job("A"));
		assertEquals(1, BackupQueue.countUsedQueueSlots());

		// Moving A from the queue into a task slot shows that a running name blocks a new entry
		// just as a queued one does.
		BackupQueue.getQueue()[0] = null;
		BackupQueue.getTaskSlots()[0] = new BackupTask(a, false);
		BackupQueue.enqueue(job("A"));
		assertEquals(0, BackupQueue.countUsedQueueSlots());
	}

	@Test
	void slotIsFreedOnlyWhenTaskIsFinishedAndClosed() {
		init("4", "1");
		BackupTask first = new BackupTask(job("A"), false);
		BackupQueue.getTaskSlots()[0] = first;
		BackupQueue.enqueue(job("B"));

		BackupQueue.startNextJob();
		first.handler.setStatus(TransferStatus.FAILED);
		// A FAILED task that is not yet CLOSED still holds its slot, so B stays queued.
		BackupQueue.startNextJob();
		assertSame(first, BackupQueue.getTaskSlots()[0]);

		first.state = TaskState.CLOSED;
		BackupQueue.startNextJob();
		assertEquals("B", BackupQueue.getTaskSlots()[0].job.getName());
	}

	@Test
	void monitoringPollsTheQueueOnlyWhileShown() throws Exception {
		init("4", "1");
		MonitoringFrame monitoring = new MonitoringFrame();
		monitoring.show();
		awaitPolling(true);

		monitoring.frame.dispose(); // what the close button does
		awaitPolling(false);

		monitoring.show();
		awaitPolling(true);
		monitoring.frame.dispose();
	}

	/** Waits up to two seconds for a thread in the monitoring window's code to run or to end. */
	private static void awaitPolling(boolean expected) throws InterruptedException {
		// found starts as the opposite of expected, so the loop runs at least once, then checks up
		// to 40 times at 50 ms intervals. Any frame whose class name starts with MonitoringFrame's
		// name counts, nested classes included.
		boolean found = !expected;
		for (int i = 0; i < 40 && found != expected; i++) {
			Thread.sleep(50);
			found = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement e : stack)
					found |= e.getClassName().startsWith(MonitoringFrame.class.getName());
		}
		assertEquals(expected, found);
	}

	private static void init(String slots, String threads) {
		Settings.setSetting(Settings.backupqueueSlots, slots);
		Settings.setSetting(Settings.backupqueueThreads, threads);
		BackupQueue.initialize();
	}

	private static BackupJob job(String name) {
		BackupJob job = new BackupJob();
		job.setName(name);
		job.setLocation(new LocalSettings());
		// 3_600_000 ms is one hour.
		job.setRepeatInterval(3_600_000L);
		return job;
	}
}
