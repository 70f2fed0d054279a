/*
 * Drives the settings window by clicking buttons found by their translated labels, then checks
 * what Save writes to the settings file and to the registry Run key, which is read back through
 * RegistryUtil. It also checks how Autostart reads and overwrites that value. setUp loads the
 * install first, then loads the graphics environment, the toolkit and the process class before
 * os.name becomes "Windows 10". save() clicks Save and answers the restart question that follows
 * it.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The settings window's save and the autostart entry, through the reg stand-in on the PATH. */
class SettingsWindowTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestInstall.create();
		// as the Windows stand-in does: Linux parts first, then the OS name
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		Toolkit.getDefaultToolkit();
		Class.forName("java.lang.ProcessImpl");
		// Only after this line does the program's own code see a Windows OS name; the parts loaded
		// just above have already started under the real one.
		System.setProperty("os.name", "Windows 10");
	}

	@Test
	void saveWritesOptionsAndAutostartValue() throws Exception {
		SettingsWindow window = new SettingsWindow();
		// Each click toggles from the start state, where autostart is off and detailed logging is
		// on; that start state is why the assertions below expect autostart true, logging false
		// and decimal sizes.
		click(window, "gui.settings.autostart.general");
		click(window, "gui.settings.logging.detailed");
		click(window, "gui.settings.display.filesize.decimal");
		// The window has a password field with no label text, so it is found by its type alone.
		find(window.frame, JPasswordField.class, null).setText("secret");
		save(window);

		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(Settings.settingsFile)) {
			stored.load(in);
		}
		assertEquals("true", stored.getProperty(Settings.autostartEnabled));
		assertEquals("false", stored.getProperty(Settings.loggingDetailed));
		assertEquals("decimal", stored.getProperty(Settings.displayFilesizeFormat));
		// The password is stored encrypted, not as typed; getDecryptedSetting turns it back into
		// the plain text.
		assertNotEquals("secret", stored.getProperty(Settings.mailPassword));
		assertEquals("secret", Settings.getDecryptedSetting(Settings.mailPassword));
		// A query line shows the value name, the type REG_SZ, and the application path followed by
		// its arguments; the save above wrote them with "nogui".
		String value = "    BackupDrive    REG_SZ    " + BackupDrive.getAppPath() + " autostart nogui\n";
		assertTrue(RegistryUtil.queryRegistry(Autostart.RUN_KEY_PATH).contains(value));

		// A second click turns autostart off, and saving removes the Run value.
		click(window, "gui.settings.autostart.general");
		save(window);
		assertFalse(Autostart.isAutostartEnabled());
	}

	@Test
	void autostartIsFoundByItsValueNameOnly() throws Exception {
		// Only the value named APP_VALUE_NAME counts: another value on the same key does not,
		// while any data under that name does, even a different path.
		RegistryUtil.deleteRegistryValue(Autostart.RUN_KEY_PATH, Autostart.APP_VALUE_NAME);
		assertFalse(Autostart.isAutostartEnabled());
		RegistryUtil.setRegistryValue(Autostart.RUN_KEY_PATH, "OtherTool", "C:\\Tools\\other.exe");
		assertFalse(Autostart.isAutostartEnabled());
		RegistryUtil.setRegistryValue(Autostart.RUN_KEY_PATH, Autostart.APP_VALUE_NAME, "C:\\BackupDrive\\BackupDrive.exe");
		assertTrue(Autostart.isAutostartEnabled());
		RegistryUtil.deleteRegistryValue(Autostart.RUN_KEY_PATH, Autostart.APP_VALUE_NAME);
	}

	@Test
	@Timeout(30)
	void existingAutostartValueIsOverwritten() throws Exception {
		// Writing twice must replace the first value, so the query shows only the arguments of the
		// second call, without "nogui"; the timeout fails the test instead of letting it hang if
		// the second write blocks.
		Autostart.setAutostart(true, true);
		Autostart.setAutostart(true, false);
		String value = "    BackupDrive    REG_SZ    " + BackupDrive.getAppPath() + " autostart\n";
		assertTrue(RegistryUtil.queryRegistry(Autostart.RUN_KEY_PATH).contains(value));
		RegistryUtil.deleteRegistryValue(Autostart.RUN_KEY_PATH, Autostart.APP_VALUE_NAME);
	}

	private static void click(SettingsWindow window, String key) {
		// find gives null when no button carries the label, so a label missing from the loaded
		// language ends in a NullPointerException here.
		find(window.frame, AbstractButton.class, Messages.translate(key)).doClick();
	}

	/** Clicks Save; once the restart question shows, the settings are written: it is answered No. */
	private static void save(SettingsWindow window) throws Exception {
		// The click goes through invokeLater because the restart question is modal and would block
		// this thread; the loop checks every 100 ms for a showing dialog holding an option pane,
		// and it has no limit, so it waits forever if no question appears.
		SwingUtilities.invokeLater(() -> click(window, "gui.common.save"));
		JOptionPane question = null;
		while (question == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) question = find(w, JOptionPane.class, null);
			}
		}
		// Setting the value answers No and ends the modal wait that the click started.
		question.setValue(JOptionPane.NO_OPTION);
	}

	/**
	 * Searches depth first and returns the first component of the type; when text is given, the
	 * component is cast to AbstractButton to compare its label, so text may only be passed for
	 * button types.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
