package de.elrovik.backupdrive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InstanceLock {

	private static final Logger LOG = LogManager.getLogger();

	/**
	 * Lock-File for the whole backup-process
	 */
	private static final File LOCK_FILE = new File(BackupDrive.appDataDir, "lock.tmp");

	/**
	 * FileLock object
	 */
	private static FileLock lock;

	/**
	 * Channel of Lock-File
	 */
	private static FileChannel channel;

	/**
	 * Checks if there is already a Instance of this process running.<br>
	 * If not then the Lock-File at the path specified by {@link #LOCK_FILE}
	 * stays locked until shutdown.
	 * 
	 * @return {@code true} if another instance of this process is running or
	 *         {@code false} if not
	 */
	public static boolean isAlreadyRunning() throws IOException {
		// Mode "rw" creates the file if it is missing. The channel stays open, because closing it
		// would release the lock.
		channel = new RandomAccessFile(LOCK_FILE, "rw").getChannel();

		LOG.debug("Checking if BackupDrive is already running");
		// tryLock returns null at once when another process holds the lock. It throws
		// OverlappingFileLockException if this JVM already holds it, so call this once per
		// process.
		lock = channel.tryLock();

		if (lock == null) {
			LOG.trace("BackupDrive is already running -> Lock-File created");
			return true;
		} else {
			// The lock is released only at JVM shutdown; the file itself is not deleted.
			Runtime.getRuntime().addShutdownHook(new Thread() {

				@Override
				public void run() {
					try {
						lock.release();
						channel.close();

						LOG.debug("Lock-File removed");
					} catch (Exception e) {
						LOG.error("Failed to remove Lock-File (" + LOCK_FILE.getAbsolutePath() + ")", e);
					}
				}
			});
			return false;
		}
	}
}
