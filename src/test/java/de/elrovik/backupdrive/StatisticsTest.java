/*
 * Checks the Statistics counters: adding to them, saving them to the ini file, and dropping
 * additions while the statistics setting is off. Each test sets statisticsEnabled itself and then
 * calls init, because the counters follow the setting that init sees.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StatisticsTest {

	@BeforeAll
	static void setUp() throws IOException {
		TestInstall.create();
	}

	@Test
	void countersStartAtZeroAddUpAndAreSaved() throws IOException {
		Settings.setSetting(Settings.statisticsEnabled, "true");
		assertTrue(Statistics.init());
		// Two additions to the same key add up, 1 + 2 = 3; a long of 5,000,000,000, beyond the int
		// range, must be kept exactly.
		Statistics.addInt("Backup", "performed_count", 1);
		Statistics.addInt("Backup", "performed_count", 2);
		Statistics.addLong("Backup", "bytes_transferred", 5000000000L);
		Statistics.save();

		// A fresh IniFile reads what was written to disk, not the counters in memory.
		IniFile saved = new IniFile(Statistics.statisticsFile);
		saved.load();
		assertEquals("3", saved.getValue("Backup", "performed_count"));
		assertEquals("5000000000", saved.getValue("Backup", "bytes_transferred"));
	}

	@Test
	void nothingIsCountedWhileTurnedOff() {
		Settings.setSetting(Settings.statisticsEnabled, "false");
		Statistics.init();
		Statistics.addInt("Delete", "performed_count", 1);
		Settings.setSetting(Settings.statisticsEnabled, "true");
		Statistics.init();
		// The addition made while off was dropped, so after the re-init the key is absent and
		// getInt gives -1.
		assertEquals(-1, Statistics.getInt("Delete", "performed_count"));
	}
}
