package de.elrovik.backupdrive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Gives the test JVM its own install folder, set before the program's classes read it, with
 * settings, language and hardware id loaded as the start loads them.
 */
class TestInstall {

	static File dir;

	static synchronized File create() throws IOException {
		if (dir == null) {
			dir = Files.createTempDirectory("backupdrive").toFile();
			BackupDrive.installDir = dir.getPath();
			BackupDrive.tempDir = dir.getPath() + File.separator + "temp";
			Settings.load();
			LanguageManager.loadLanguage();
			HardwareId.load();
		}
		return dir;
	}
}
