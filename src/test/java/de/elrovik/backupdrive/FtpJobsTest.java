/*
 * Runs backup, restore, delete and ZIP export jobs against an embedded Apache FtpServer on a free
 * local port. It uses BackupRecordJobsTest's helpers for the install, the source data, running
 * tasks and reading files. startServer creates a temporary home folder and one user with write
 * permission before any test. Every test reaches the server through location, which fills
 * FtpSettings for it. Server paths under /bk map to folders under home, so results are checked
 * directly on disk.
 */
package de.elrovik.backupdrive;

import static de.elrovik.backupdrive.BackupRecordJobsTest.backup;
import static de.elrovik.backupdrive.BackupRecordJobsTest.read;
import static de.elrovik.backupdrive.BackupRecordJobsTest.run;
import static de.elrovik.backupdrive.BackupRecordJobsTest.write;
import static de.elrovik.backupdrive.BackupRecordJobsTest.zipNames;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Backup, restore, delete and ZIP export against an FTP server on this machine. */
class FtpJobsTest {

	/**
	 * Set once in startServer and shared by all tests; stopServer stops it after the last test.
	 */
	static FtpServer server;
	static File home;
	static int port;

	@BeforeAll
	static void startServer() throws Exception {
		BackupRecordJobsTest.install();
		home = Files.createTempDirectory("ftphome").toFile();
		// Binding port 0 lets the system choose a free port. The socket is closed at once so that
		// the FTP listener can bind the same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("backup");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Write permission lets the user upload, create folders and delete, which the backup and
		// delete tests need.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * The password is a parameter so that one server serves both correct and wrong logins. Passive
	 * mode is switched on for every job.
	 */
	static FtpSettings location(String password) {
		FtpSettings ftp = new FtpSettings();
		ftp.hostPort = "localhost:" + port;
		ftp.username = "backup";
		ftp.password = password;
		ftp.passive = true;
		return ftp;
	}

	@Test
	void backupUploadsTheTreeWithTheSourceTimes() throws Exception {
		// Timestamp copying is turned on only for this test and turned off again in finally, so
		// the other tests run with it off.
		Settings.setSetting("transmission.overtake_modifytimestamp", "true");
		try {
			BackupRecord rec = backup("ftpbackup", location("secret"), "/bk/ftpbackup");
			File uploaded = new File(home, "bk/ftpbackup/src/sub/b.txt");
			assertEquals("beta", read(uploaded));
			assertEquals("alpha", read(new File(home, "bk/ftpbackup/src/a.txt")));
			// The uploaded file must carry the source's modification time, OLD_TIME.
			assertEquals(BackupRecordJobsTest.OLD_TIME, uploaded.lastModified());
		} finally {
			Settings.setSetting("transmission.overtake_modifytimestamp", "false");
		}
	}

	@Test
	void restoreDownloadsTheBackup() throws Exception {
		BackupRecord rec = backup("ftprestore", location("secret"), "/bk/ftprestore");
		File src = new File(rec.rootDir, "src");
		write(new File(src, "a.txt"), "changed");
		// The source is changed and partly deleted, so the restore has to overwrite a.txt and
		// recreate the two removed files.
		new File(src, "sub/b.txt").delete(); new File(src, "bin.dat").delete();

		RestoreTask task = run(new RestoreTask(JobFactory.createRestoreJob(rec), true));

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		assertEquals("alpha", read(new File(src, "a.txt")));
		// bin.dat must come back byte for byte. Its bytes include CR, LF and a zero, which a
		// text-mode transfer would alter.
		assertEquals("beta", read(new File(src, "sub/b.txt"))); assertEquals("[10, 13, 10, 0, -56, 13]", Arrays.toString(Files.readAllBytes(new File(src, "bin.dat").toPath()))); System.err.println("SERVERBIN " + Arrays.toString(Files.readAllBytes(new File(home, "bk/ftprestore/src/bin.dat").toPath())));
	}

	@Test
	void deleteRemovesTheBackupOnTheServer() throws Exception {
		BackupRecord rec = backup("ftpdelete", location("secret"), "/bk/ftpdelete");

		DeleteTask task = run(new DeleteTask(JobFactory.createSimpleJob(rec), true));

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		// The server folder of the record is emptied, and the record leaves the database.
		assertEquals(0, new File(home, "bk/ftpdelete").list().length);
		assertNull(BackupRecordDatabase.loadRecord(rec.recordId));
	}

	@Test
	void zipExportDownloadsTheTree() throws Exception {
		BackupRecord rec = backup("ftpzip", location("secret"), "/bk/ftpzip");
		RestoreJob job = JobFactory.createRestoreJob(rec);
		File zip = new File(rec.rootDir, "export.zip");
		// The restore job's root directory is set to a file path, where the export writes the ZIP.
		job.setRootDirectory(zip.getPath());

		DownloadZipTask task = run(new DownloadZipTask(job, true));

		assertEquals(TransferStatus.COMPLETED, task.handler.getStatus());
		assertTrue(zipNames(zip).containsAll(Arrays.asList("src/a.txt", "src/sub/b.txt")), zipNames(zip).toString());
	}

	@Test
	void wrongPasswordFailsWithoutRecord() throws Exception {
		// The record count is taken before the run; a failed login must add no record.
		int records = BackupRecordDatabase.findAllRecords().length;
		BackupJob job = JobFactory.createDefaultJob();
		job.setName("ftpwrong");
		job.setLocation(location("wrong"));
		job.setBackupDir("/bk/ftpwrong");
		PathList list = new PathList();
		list.addPath(BackupRecordJobsTest.work.getPath());
		job.setSourceList(list);

		BackupTask task = run(new BackupTask(job, true));

		assertEquals(TransferStatus.FAILED, task.handler.getStatus());
		// The failure reason is shown in currentPath, and nothing is created on the server.
		assertEquals("Login failed!", task.info.currentPath);
		assertFalse(new File(home, "bk/ftpwrong").exists());
		assertEquals(records, BackupRecordDatabase.findAllRecords().length);
	}
}
