package de.elrovik.backupdrive;

public class DownloadZipTask extends TransmissionTask {

	protected DownloadZipWorker worker = new DownloadZipWorker(this);


	/**
	 * Constructs a DownloadZipTask to download backup data and export it as a ZIP file.
	 * <p>
	 * Initializes the task with the given {@link RestoreJob} and manual start flag,
	 * and sets the task type to {@code DOWNLOAD_ZIP}. This task is responsible for
	 * triggering the {@link DownloadZipWorker} which performs the actual download and
	 * archive creation process.
	 *
	 * @param restoreJob the RestoreJob containing download and ZIP export parameters
	 * @param manuallyStarted true if the task is started manually, false if automatic
	 */
	public DownloadZipTask(RestoreJob restoreJob, boolean manuallyStarted) {
		// Field initializers run after super(...) returns, so the worker thread starts with job,
		// handler and logger already set.
		super(restoreJob, TransmissionTaskType.DOWNLOAD_ZIP, manuallyStarted);
	}
}
