/*
 * Schedules backup jobs through two fixed-size static arrays: a waiting queue whose filled entries
 * stay packed from index 0, and thread slots that hold running tasks. initialize must run first,
 * because every other method reads the arrays it creates. enqueue appends a job unless one with
 * the same name is waiting or running. startNextJob moves the head of the queue into the lowest
 * free slot, marks it running and pushes the job's next execution time past the current time. A
 * slot becomes free again only when its task is both terminated and CLOSED.
 */
package de.elrovik.backupdrive;

import java.awt.TrayIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupQueue {
	
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Index is the slot number; an entry is null until first used and keeps its finished task
	 * until the slot is reused.
	 */
	private static BackupTask[] taskSlots;
	private static BackupJob[] queue;
	
	/**
	 * Initialize BackupQueue
	 * @return TRUE if initialized, FALSE on error
	 */
	public static boolean initialize() {
		try {
			// Defaults apply when a setting is absent, not a number, or outside 1 to 127; "200",
			// for example, keeps 32.
			int queue_size = 32;
			int threads = 2;
			String setting = Settings.getSetting("backupqueue.slots");
			if (setting!=null) {
				try {
					int i = Integer.parseInt(setting);
					if (i<128 && i>0) {
						queue_size = i;
					}
				} catch (NumberFormatException e) {
					logger.warn("Value of setting \"backupqueue.slots\" is invaild! (only numbers from 1 to 128)");
				}
			}
			setting = Settings.getSetting("backupqueue.threads");
			if (setting!=null) {
				try {
					int i = Integer.parseInt(setting);
					if (i<128 && i>0) {
						threads = i;
					}
				} catch (NumberFormatException e) {
					logger.warn("Value of setting \"backupqueue.threads\" is invaild! (only numbers from 1 to 128)");
				}
			}
			logger.debug("Set BackupQueue size to \""+queue_size+"\"");
			queue = new BackupJob[queue_size];
			logger.debug("Set BackupQueue thread-size to \""+threads+"\"");
			taskSlots = new BackupTask[threads];
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Start a job and insert it into the given slot
	 * @param free_slot Given slot to use
	 */
	private static void startJob(int free_slot) {
		// The head is null only when the queue is empty, because enqueue fills the first null
		// entry and shiftQueue keeps entries contiguous.
		BackupJob backupjob = queue[0];
		if (backupjob==null) {
			return;
		}
		shiftQueue();
		
		BackupTask task = new BackupTask(backupjob, false);
		taskSlots[free_slot] = task;
		logger.info("Start backup \""+backupjob.getName()+"\"...");
		task.handler.setStatus(TransferStatus.RUNNING);
		
		if (Launcher.systemTray!=null) {
			Launcher.systemTray.showNotification("BackupDrive",
					Messages.translate("notificationtray.backup.started", new String[] {backupjob.getName()}),
					TrayIcon.MessageType.INFO);
		}
		
		// Steps forward in whole repeat intervals until the time is no longer in the past: next
		// 1000, interval 600 and now 2500 give 1600, 2200, then 2800.
		long job_time = backupjob.getNextExecution();
		long job_time_repeat = backupjob.getRepeatInterval();
		while (job_time<System.currentTimeMillis()) {
			job_time += job_time_repeat;
		}
		logger.debug("Delay: "+TimeUtil.formatDuration(System.currentTimeMillis()-backupjob.getNextExecution()));
		logger.debug("Set time from "+TimeUtil.formatDateTime(backupjob.getNextExecution())+" to "+TimeUtil.formatDateTime(job_time));
		backupjob.setNextExecution(job_time);
		// A save failure is only logged; the task has already started and the new time stays in
		// memory.
		try {
			BackupJobStorage.saveJob(backupjob);
		} catch (Exception e) {
			logger.error("Failed to save backupjob \""+backupjob.getName()+"\" ("+backupjob.getFileName()+"): ["+e.getClass().getSimpleName()+"] "+e.getMessage(), e);
		}
	}
	
	private static void shiftQueue() {
		for (int i=0; i<queue.length-1; i++) {
			queue[i] = queue[i+1];
		}
		queue[queue.length-1] = null;
	}
	
	/**
	 * Start the next job in queue if a thread slot is free
	 */
	public static void startNextJob() {
		// At most one job starts per call, even when several slots are free.
		final int slot = findFreeSlot();
		if (slot!=-1) {
			startJob(slot);
		}
	}
	
	/**
	 * Try to find a free thread slot
	 * @return found free slot or -1
	 */
	private static int findFreeSlot() {
		int slot = -1;
		for (int i=0; i<taskSlots.length; i++) {
			if (isSlotFree(i)) {
				slot = i;
				break;
			}
		}
		return slot;
	}
	
	/**
	 * Tells whether a thread slot is free
	 * @param slot
	 * @return TRUE if empty or its task has ended, FALSE if busy
	 */
	private static boolean isSlotFree(int slot) {
		BackupTask task = taskSlots[slot];
		
		boolean free = true;
		// A terminated task still holds its slot until its state is CLOSED.
		if (task!=null) {
			if (task.handler.getStatus().isTerminated()) {
				if (task.state!=TaskState.CLOSED) {
					free = false;
				}
			} else {
				free = false;
			}
		}
		
		// This debug message is also written when the counting methods probe a slot that holds a
		// finished task.
		if (free) {
			if (task!=null) {
				String message = "Clean thread slot "+slot+" ";
				message += "("+task.job.getName()+" / "+task.handler.getStatus()+")";
				logger.debug(message);
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks whether the BackupJob is already in queue or running
	 * @param backupjob
	 * @return TRUE if queued or running
	 */
	public static boolean isQueued(BackupJob backupjob) {
		boolean contains = false;
		// Jobs match by name, not by object, so two instances with one name count as the same job.
		for (int i=0; i<queue.length; i++) {
			BackupJob j = queue[i];
			if (j!=null) {
				if (backupjob.getName().equals(j.getName())) {
					contains = true;
				}
			}
		}
		for (int i=0; i<taskSlots.length; i++) {
			BackupTask j = taskSlots[i];
			if (j!=null) {
				if (backupjob.getName().equals(j.job.getName())) {
					if (j.state!=TaskState.CLOSED) {	//Closed tasks don't count as queued
						contains = true;
					}
				}
			}
		}
		return contains;
	}
	
	/**
	 * Inserts a backupjob into the next free space
	 * @param backupjob
	 */
	public static void enqueue(BackupJob backupjob) {
		int free = -1;
		for (int i=0; i<queue.length; i++) {
			BackupJob j = queue[i];
			if (j==null) {
				free = i;
				break;
			}
		}
		// The full-queue check comes before the duplicate check, so a job that is already queued
		// still logs the warning when no slot is free.
		if (free==-1) {
			logger.warn("No free slot for backupjob \""+backupjob.getName()+"\" in queue! ("+queue.length+" Slots)");
		} else if (isQueued(backupjob)==false) {
			queue[free] = backupjob;
			// The position is shown one-based: index 0 logs as 1/32 at the default size.
			logger.info("Insert backupjob \""+backupjob.getName()+"\" in queue ("+(free+1)+"/"+queue.length+")");
		} else {
			logger.info("Backupjob \""+backupjob.getName()+"\" is already in queue. Insert aborted.");
		}
	}
	
	/**
	 * Returns all thread slots and thread status
	 */
	public static BackupTask[] getTaskSlots() {
		// Returns the field itself rather than a copy, so a caller's changes to the array affect
		// the queue.
		return taskSlots;
	}
	
	/**
	 * Returns all queue entrys
	 */
	public static BackupJob[] getQueue() {
		return queue;
	}
	
	public static int countFreeSlots() {
		int count = 0;
		for (int i=0; i<taskSlots.length; i++) {
			if (isSlotFree(i)) {
				count++;
			}
		}
		return count;
	}
	
	public static int countBusySlots() {
		int count = 0;
		for (int i=0; i<taskSlots.length; i++) {
			if (isSlotFree(i)) {
				count++;
			}
		}
		// Busy means every slot that isSlotFree rejects: with 2 threads and 1 free slot, this
		// returns 1.
		return getThreadCount() - count;
	}
	
	public static int getThreadCount() {
		return taskSlots.length;
	}
	
	public static int countFreeQueueSlots() {
		int count = 0;
		for (int i=0; i<queue.length; i++) {
			if (queue[i]==null) {
				count++;
			}
		}
		return count;
	}
	
	public static int countUsedQueueSlots() {
		int count = 0;
		for (int i=0; i<queue.length; i++) {
			if (queue[i]==null) {
				count++;
			}
		}
		return getQueueSize() - count;
	}
	
	public static int getQueueSize() {
		return queue.length;
	}
	
}
