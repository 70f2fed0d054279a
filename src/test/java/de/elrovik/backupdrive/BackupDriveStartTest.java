/*
 * Starts the whole program once and checks the files and folders it creates in the install and app
 * data directories. It also checks that the visible main window shows no untranslated message
 * keys. assertNoKeyShown walks the component tree recursively and fails on any label or button
 * text shaped like a dotted lower-case key.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class BackupDriveStartTest {

	@Test
	void startShowsTranslatedMainWindowAndWritesInstallFiles() throws Exception {
		// as the Windows stand-in does: Linux parts first, then the OS name
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		Toolkit.getDefaultToolkit();
		new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
				.getFontMetrics(new Font(Font.DIALOG, Font.PLAIN, 12)).stringWidth("x");
		Class.forName("java.lang.ProcessImpl");
		java.nio.channels.SocketChannel.open().close();
		// os.name is changed only after the graphics, toolkit, font, process and socket classes
		// above have been initialized, so those load for the machine running the test while the
		// start code reads a Windows name.
		System.setProperty("os.name", "Windows 10");

		BackupDrive.main(new String[0]);

		File install = new File(BackupDrive.installDir);
		assertTrue(new File(install, "backupdrive.properties").isFile());
		assertTrue(new File(install, "statistics.ini").isFile());
		assertTrue(new File(install, "backupjobs").isDirectory());
		assertTrue(new File(install, "logs" + File.separator + "general.log").isFile());
		assertTrue(new File(BackupDrive.appDataDir, "hid.key").isFile());

		BaseWindow main = WindowManager.getWindow(MainWindow.class);
		assertTrue(main.frame.isVisible());
		assertNoKeyShown(main.frame.getContentPane());
		assertNoKeyShown(main.frame.getJMenuBar());
	}

	private static void assertNoKeyShown(Container container) {
		for (Component c : container.getComponents()) {
			String text = c instanceof JLabel ? ((JLabel) c).getText()
					: c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
			// Example: "gui.backuphistorywindow.title" matches and fails the test; "Save" does
			// not, since it starts with a capital and has no dot.
			if (text != null) assertFalse(text.matches("[a-z]+(\\.[a-z_]+)+"), text);
			if (c instanceof Container) assertNoKeyShown((Container) c);
		}
	}
}
