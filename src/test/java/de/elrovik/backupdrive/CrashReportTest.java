/*
 * Checks the crash report path. An exception thrown from a window's onAction is caught by
 * BaseWindow.actionPerformed, saved as a crash report file with a memory line, and shown in a
 * visible crash report window. The test also checks that sending a report delivers it to the local
 * test service, starting with the hardware id line. The service is started before the test and
 * stopped after it.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CrashReportTest {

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
	void actionErrorIsSavedShownAndSentToTheService() throws Exception {
		String message = "Disk C: & D: 100% full + more";
		BaseWindow window = new BaseWindow("Failing", 100, 100) {
			@Override public void buildContent() {}
			@Override public void refresh() {}
			@Override public void onAction(ActionEvent e) {
				throw new IllegalStateException(message);
			}
		};
		// The thrown exception must not escape actionPerformed, since the test goes on to inspect
		// the saved report.
		window.actionPerformed(new ActionEvent(window.frame, ActionEvent.ACTION_PERFORMED, "click"));

		File[] saved = new File(TestInstall.dir, "crashreports").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("crashreport_"));
		assertTrue(read(saved[0]).contains("IllegalStateException: " + message));
		// used memory in bytes, a part of the heap the JVM holds
		Matcher memory = Pattern.compile("Memory: (\\d+)\\([^)]*\\) / (\\d+)\\(").matcher(read(saved[0]));
		assertTrue(memory.find());
		// The first group is the used memory and the second the heap the JVM holds, so the first
		// can never exceed the second.
		assertTrue(Long.parseLong(memory.group(1)) <= Long.parseLong(memory.group(2)), memory.group());
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible()
				&& f.getTitle().endsWith(Messages.translate("gui.crashreport.title"))));

		// what "Close" and "Restart" do first with "send" ticked
		new CrashReport(new IllegalStateException(message)).sendReport();
		File[] sent = new File(TestService.folder, "crashreports").listFiles();
		String report = read(sent[sent.length - 1]);
		// The sent report must start with the line "hid: " plus the hardware id, before the stack
		// trace text.
		assertTrue(report.startsWith("hid: " + HardwareId.getHardwareId() + "\n"), report);
		assertTrue(report.contains("IllegalStateException: " + message + "\n"), report);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
