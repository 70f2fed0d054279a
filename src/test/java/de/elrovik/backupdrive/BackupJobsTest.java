/*
 * Saves backup jobs through the editor and the storage class, loads them back through
 * BackupJobManager and compares every field, for both a local and an FTP location. Further tests
 * check that the editor refuses certain texts. They also check that a job whose stored source list
 * is missing is skipped while the others load, and that the planner lists a job and removes it
 * once the confirmation is answered. All tests share the install made once in install and the job
 * folder created by its loadJobs.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Backup planner and job editor: save, load back, list and remove jobs. */
class BackupJobsTest {

	@BeforeAll
	static void install() throws Exception {
		TestInstall.create();
		BackupJobManager.loadJobs(); // as the start does; creates the job folder
	}

	/**
	 * Sets nearly every field to a value other than the default, so a field lost on save or load
	 * shows up as a difference. These include a two-line description, two source paths, a
	 * placeholder in the backup folder and a two-hour interval.
	 */
	private static BackupJob job(String name, TransferLocation location) {
		BackupJob job = JobFactory.createDefaultJob();
		job.setName(name);
		job.setDescription("first line\nsecond line");
		job.getSourceList().addPath(new File(TestInstall.dir, "docs").getAbsolutePath());
		job.getSourceList().addPath(new File(TestInstall.dir, "mail").getAbsolutePath());
		job.setBackupDir("/backup/{timestamp}");
		job.setLocation(location);
		job.setRepeatInterval(2 * 60 * 60 * 1000);
		job.setNotificationEnabled(true);
		job.setNotificationReceiver("me@example.com");
		job.setSendOn((byte) 2);
		return job;
	}

	@Test
	void jobFromTheEditorLoadsBackWithTheSameValues() throws Exception {
		FtpSettings ftp = new FtpSettings();
		ftp.hostPort = "127.0.0.1:2121";
		ftp.username = "bob";
		// The password holds ':' and '=', so the round trip also shows that these characters
		// survive the stored format.
		ftp.password = "s3cr:et=x";
		ftp.passive = true;
		for (TransferLocation location : new TransferLocation[] { new LocalSettings(), ftp }) {
			BackupJob job = job("Job " + location.getMode(), location);
			// the editor shows the job and builds it back from its fields, as Save does
			BackupJob edited = new BackupJobWindow(job).buildBackupJob();
			// What the editor built is saved, not the original job, so the comparison below also
			// checks that the editor keeps every field, the file name included.
			BackupJobStorage.saveJob(edited);

			assertTrue(BackupJobManager.loadJobs());
			BackupJob loaded = BackupJobManager.findJobByFileName(job.getFileName());
			assertNotNull(loaded, "editing keeps the file name");
			assertEquals(job.getName(), loaded.getName());
			assertEquals(job.isEnabled(), loaded.isEnabled());
			assertEquals(job.getDescription(), loaded.getDescription());
			assertEquals(job.getBackupDir(), loaded.getBackupDir());
			// Joining with '|' compares both the order and the content of the paths.
			assertEquals(String.join("|", job.getSourceList().getPaths()), String.join("|", loaded.getSourceList().getPaths()));
			assertEquals(location.getMode(), loaded.getLocation().getMode());
			// Comparing the JSON of the two locations covers every location field, including host,
			// user and password.
			assertEquals(JsonUtil.toJson(location), JsonUtil.toJson(loaded.getLocation()));
			assertEquals(job.getNextExecution(), loaded.getNextExecution());
			assertEquals(job.getRepeatInterval(), loaded.getRepeatInterval());
			assertEquals(job.isNotificationEnabled(), loaded.isNotificationEnabled());
			assertEquals(job.getNotificationReceiver(), loaded.getNotificationReceiver());
			assertEquals(job.getNotificationSubject(), loaded.getNotificationSubject());
			assertEquals(job.getNotificationMessage(), loaded.getNotificationMessage());
			assertEquals(job.isAppendLog(), loaded.isAppendLog());
			assertEquals(job.getSendOn(), loaded.getSendOn());
		}
		File saved = new File(BackupJobManager.jobDirectory, BackupJobManager.findJobByName("Job FTP").getFileName());
		// The saved FTP job must not contain the password as plain text.
		assertFalse(new String(Files.readAllBytes(saved.toPath())).contains("s3cr:et"), "the location is stored encrypted");
	}

	@Test
	void editorRefusesAnEqualsSignAfterALongWordInDescriptionAndMessage() {
		String text = "Weekly_backup_of_all_documents_and_mails=";
		BackupJob job = job("Long word", new LocalSettings());
		job.setDescription(text);
		// The timeout fails a check that never returns after ten seconds instead of holding up the
		// test run.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertNull(new BackupJobWindow(job).buildBackupJob()));
		job.setDescription("first line\nsecond line");
		job.setNotificationMessage(text);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertNull(new BackupJobWindow(job).buildBackupJob()));
		// With '=' replaced by '.', the same long word is accepted, which pins the refusal on the
		// equals sign.
		job.setNotificationMessage(text.replace('=', '.'));
		assertNotNull(new BackupJobWindow(job).buildBackupJob());
	}

	@Test
	void jobWhoseSourceListIsGoneIsSkippedAndTheOthersLoad() throws Exception {
		BackupJob broken = job("Broken", new LocalSettings());
		// The extra path gives this job a different source list, and so a different MD5 file name,
		// from the good job. With equal paths, both jobs would share the one list file deleted
		// below.
		broken.getSourceList().addPath("/only/here");
		BackupJobStorage.saveJob(broken);
		BackupJob good = job("Good", new LocalSettings());
		BackupJobStorage.saveJob(good);
		String md5 = broken.getSourceList().pathsMd5();
		// Deletes the list file, named by the list's MD5, from the install's data folder and
		// leaves the job file itself in place.
		assertTrue(new File(BackupDrive.installDir + File.separator + "data", md5).delete());

		assertNull(FileListStore.load(md5));
		File file = new File(BackupJobManager.jobDirectory, broken.getFileName());
		// Loading this job alone fails with FileNotFoundException, while loadJobs below still
		// returns true and only leaves this job out.
		assertThrows(FileNotFoundException.class, () -> BackupJobStorage.loadJob(file));
		assertTrue(BackupJobManager.loadJobs());
		assertNull(BackupJobManager.findJobByFileName(broken.getFileName()));
		assertNotNull(BackupJobManager.findJobByFileName(good.getFileName()));
	}

	@Test
	void plannerListsAJobAndRemovesItAfterConfirmation() throws Exception {
		BackupJob job = job("Planned", new LocalSettings());
		BackupJobStorage.saveJob(job);
		BackupJobManager.loadJobs();
		BackupJobsWindow planner = (BackupJobsWindow) WindowManager.getWindow(BackupJobsWindow.class);
		planner.show();
		BackupJobsPanel panel = find(planner.frame.getContentPane(), BackupJobsPanel.class, null);
		// The planner also lists jobs saved by earlier tests, so the row is found by name rather
		// than by position.
		int row = -1;
		for (int i = 0; i < panel.table.getRowCount(); i++) {
			if ("Planned".equals(panel.table.getValueAt(i, 0))) row = i;
		}
		assertTrue(row >= 0);
		// Column 2 shows the two-hour interval as text, and column 4 shows the translated "yes".
		assertEquals("2 hours", panel.table.getValueAt(row, 2));
		assertEquals(Messages.translate("option.yes"), panel.table.getValueAt(row, 4));

		panel.table.setRowSelectionInterval(row, row);
		// Remove opens a confirmation dialog. The test polls the visible JDialogs for up to ten
		// seconds to find the yes button by the look and feel's own label.
		find(planner.frame.getContentPane(), AbstractButton.class, Messages.translate("gui.backupjobs.job.remove")).doClick();
		AbstractButton yes = null;
		for (int i = 0; i < 100 && yes == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) yes = find(w, AbstractButton.class, UIManager.getString("OptionPane.yesButtonText"));
			}
		}
		yes.doClick();
		File file = new File(BackupJobManager.jobDirectory, job.getFileName());
		// The file may be removed after the click returns, so its existence is polled for up to
		// five seconds.
		for (int i = 0; i < 50 && file.exists(); i++) Thread.sleep(100);
		assertFalse(file.exists());
		assertNull(BackupJobManager.findJobByName("Planned"));
		for (int i = 0; i < panel.table.getRowCount(); i++) assertFalse("Planned".equals(panel.table.getValueAt(i, 0)));
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
