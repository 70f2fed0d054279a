/*
 * Walks the paths of a PathList, recursing into each directory, and totals the directories, files
 * and file bytes it finds. The getters hand those totals out as transfer statistics. The counters
 * hold -1 until scan() has run; scan() resets them first, so calling it again recounts from zero.
 */
package de.elrovik.backupdrive;

import java.io.File;

/**
 * Counts files/directories/bytes to transfer from specified {@link PathList}
 */
public class DirectoryScanner implements StatisticsProvider
{
	/**
	 * Number of bytes to transfer
	 */
	public long size = -1;

	/**
	 * Number of directories to transfer
	 */
	public long directoryCount = -1;

	/**
	 * Number of files to transfer
	 */
	public long fileCount = -1;
	
	/**
	 * PathList to scan
	 */
	private PathList list;

	/**
	 * Wall-clock milliseconds at which the latest scan started, taken after the counters are
	 * reset.
	 */
	public long scanTime;
	
	protected DirectoryScanner(PathList list)
	{
		this.list = list;
	}
	
	/**
	 * A null array from the PathList ends the scan with all counts at zero. Entries that are
	 * neither a directory nor a file are skipped.
	 */
	public void scan()
	{
		File[] array = list.getFiles();
		size = 0;
		directoryCount = 0;
		fileCount = 0;
		
		scanTime = System.currentTimeMillis();
		
		if (array == null)
			return;
		
		for (File f : array)
		{
			if (f.isDirectory())
			{
				if (f.exists())
				{
					directoryCount++;
					scanDirectory(f);
				}
			} else if (f.isFile())
			{
				if (f.exists())
				{
					fileCount ++;
					size += f.length();
				}
			}
		}
	}
	
	private void scanDirectory(File file)
	{
		File[] array = file.listFiles();

		if (array == null)
			return;

		for (File f : array)
		{
			if (f.isDirectory())
			{
				if (f.exists())
				{
					directoryCount++;
					scanDirectory(f);
				}
			} else if (f.isFile())
			{
				if (f.exists())
				{
					fileCount ++;
					size += f.length();
				}
			}
		}
	}

	@Override
	public long getBytesTransferred() {
		return size;
	}

	@Override
	public long getFilesTransferred() {
		return fileCount;
	}

	@Override
	public long getDirectoriesTransferred() {
		return directoryCount;
	}
}
