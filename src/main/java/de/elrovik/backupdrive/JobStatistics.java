package de.elrovik.backupdrive;

/**
 * Statistics of a job built from a backup record: only the total size is known.
 */
public class JobStatistics implements StatisticsProvider {

	public long totalSize = 0;

	@Override
	public long getBytesTransferred() {
		return totalSize;
	}

	@Override
	public long getFilesTransferred() {
		return 0;
	}

	@Override
	public long getDirectoriesTransferred() {
		return 0;
	}
}
