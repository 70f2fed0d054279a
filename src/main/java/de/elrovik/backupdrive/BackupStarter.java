/*
 * Runs forever as a scheduler loop. After an optional warm-up delay, it checks every ten seconds,
 * enqueues each enabled job whose next execution time has passed, and asks BackupQueue to start
 * one waiting job.
 */
package de.elrovik.backupdrive;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupStarter implements Runnable {
	
	private static final Logger logger = LogManager.getLogger();
	private static final boolean running = true;
	
	@Override
	public void run() {
		warmup();
		boolean enabled = true;
		while (enabled) {
			BackupJob[] jobs = BackupJobManager.getJobs();
			for (BackupJob job : jobs) {
				if (job.isEnabled()) {
					if ((job.getNextExecution()<System.currentTimeMillis())) {
						BackupQueue.enqueue(job);
					}
				}
			}
			BackupQueue.startNextJob();
			try {
				// An interrupt is printed and the loop keeps going, since nothing ends it.
				Thread.sleep(10_000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void warmup() {
		try {
			logger.debug("BackupStarter: Start warmup");
			int warmup_seconds = Settings.getSettingAsInt("backupstarter.warmup");
			// Zero or negative seconds skip the delay; a non-numeric setting is logged and the
			// loop starts at once.
			if (warmup_seconds>0) {
				Thread.sleep(warmup_seconds * 1000);
			}
			logger.debug("BackupStarter: Warmup compleated");
		} catch (NumberFormatException | InterruptedException e) {
			logger.error("Warmup for BackupStarter failed!", e);
		}
	}
	
}
