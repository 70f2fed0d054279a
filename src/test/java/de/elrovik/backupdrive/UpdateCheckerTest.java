/*
 * Checks UpdateChecker against the local service. The text written to version.txt in
 * TestService.folder sets the version the service reports, and searchForUpdates(true) shows a
 * dialog that dialogText reads and closes. The service is started in setUp, stopped inside the
 * first test to get the unreachable case, and stopped again in tearDown.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpdateCheckerTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestInstall.create();
		TestService.start();
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestService.stop();
	}

	@Test
	void menuCheckNamesNewerVersionSaysUpToDateOrUnreachable() throws Exception {
		File version = new File(TestService.folder, "version.txt");
		Files.write(version.toPath(), "1.10.0\n".getBytes(StandardCharsets.UTF_8));
		UpdateChecker.searchForUpdates(true);
		assertTrue(dialogText().contains("available: 1.10.0"));

		Files.write(version.toPath(), "1.2.0\n".getBytes(StandardCharsets.UTF_8));
		UpdateChecker.searchForUpdates(true);
		assertTrue(dialogText().contains("up to date"));

		// With the service process ended, the request fails, so the dialog must report it
		// unreachable instead of naming a version.
		TestService.stop();
		UpdateChecker.searchForUpdates(true);
		assertTrue(dialogText().contains("could not be reached"));
	}

	@Test
	void versionsCompareAsNumbersPartByPart() {
		// Parts compare as numbers: 10 > 9, though "1.10" sorts before "1.9" as text; "2" wins at
		// its first part; and a missing part counts as 0, so "1.2" equals "1.2.0".
		assertTrue(UpdateChecker.compareVersions("1.10.0", "1.9.9") > 0);
		assertTrue(UpdateChecker.compareVersions("1.2.0", "1.2.1") < 0);
		assertTrue(UpdateChecker.compareVersions("2", "1.9") > 0);
		assertEquals(0, UpdateChecker.compareVersions("1.2", "1.2.0"));
	}

	/** The message of the next shown dialog, which is then closed. */
	private static String dialogText() throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds. It takes the first visible JDialog
		// and expects an option pane as that dialog's first content component; disposing the
		// dialog keeps the next call from finding it again.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					String text = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
					w.dispose();
					return text;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}
}
