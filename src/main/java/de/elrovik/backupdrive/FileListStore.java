package de.elrovik.backupdrive;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps path lists under &lt;installDir&gt;/data, each in a file named by its MD5 checksum.
 */
public class FileListStore {

	private static final File listDir = new File(BackupDrive.installDir + File.separator + "data");

	public static void save(PathList list) throws IOException, NoSuchAlgorithmException {
		if (!listDir.exists()) listDir.mkdirs();
		list.saveToFile(new File(listDir, list.pathsMd5()));
	}

	/** Returns null when no list with that checksum is stored. */
	public static PathList load(String md5) throws IOException {
		if (md5 == null) return null;
		File file = new File(listDir, md5);
		if (!file.isFile()) return null;
		PathList list = new PathList();
		list.loadFromFile(file);
		return list;
	}
}
