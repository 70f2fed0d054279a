/*
 * Checks how Settings.load handles a missing file, a partial file and an unreadable file, and that
 * ByteFormat follows the file-size display setting. All tests share the install made by
 * TestInstall and rewrite Settings.settingsFile, so each test sets up the file state it needs
 * itself.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsTest {

	@BeforeAll
	static void setUp() throws IOException {
		TestInstall.create();
	}

	@Test
	void missingFileIsWrittenWithDefaultsAndMissingKeysFallBackToThem() throws IOException {
		// With no file, load writes one filled with the defaults and still reports success.
		Settings.settingsFile.delete();
		assertTrue(Settings.load());
		String written = new String(Files.readAllBytes(Settings.settingsFile.toPath()));
		assertTrue(written.contains("autostart.warmup=180"));
		assertTrue(written.contains("event.close=ask"));

		// A file holding only one key overrides that key, and every other key falls back to its
		// default: binary sizes and detailed logging on.
		Files.write(Settings.settingsFile.toPath(), "autostart.warmup=5\n".getBytes());
		assertTrue(Settings.load());
		assertEquals(5, Settings.getSettingAsInt(Settings.autostartWarmup));
		assertEquals("binary", Settings.getSetting(Settings.displayFilesizeFormat));
		assertTrue(Settings.getSettingAsBoolean(Settings.loggingDetailed));
	}

	@Test
	void unreadableFileKeepsTheDefaults() throws IOException {
		Settings.settingsFile.delete();
		// A directory at the settings path cannot be read as a file, so load returns false and the
		// values in memory stay at their defaults; the directory is removed afterwards so later
		// loads can write the file again.
		Settings.settingsFile.mkdir();
		assertFalse(Settings.load());
		assertEquals("ask", Settings.getSetting(Settings.eventClose));
		Settings.settingsFile.delete();
	}

	@Test
	void fileSizesFollowTheDisplayFormat() {
		Settings.setSetting(Settings.displayFilesizeFormat, "binary");
		// Binary steps by 1024, so 1536 bytes is 1.5 KiB; decimal steps by 1000, so 1500 bytes is
		// 1.5 KB.
		assertEquals("1.5 KiB", ByteFormat.format(1536, 2));
		Settings.setSetting(Settings.displayFilesizeFormat, "decimal");
		assertEquals("1.5 KB", ByteFormat.format(1500, 2));
	}
}
