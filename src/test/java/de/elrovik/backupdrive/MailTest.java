/*
 * Sends mail through a GreenMail SMTP server bound to a loopback address that has port 25 free.
 * The tests check plain mails, the field checks, login on every send, and job notifications. setUp
 * stores the host, user and encrypted password in the settings, which Mail uses unless setSettings
 * replaces them. Notification tests build a job with job, run it as a BackupTask through run, and
 * find its mail by subject through received.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.AuthenticationFailedException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/** Mail through the user's own SMTP server (a real one, GreenMail) and job notifications. */
class MailTest {

	/**
	 * USER serves as login name, mailbox and expected sender address.
	 */
	static final String USER = "backup@example.org";
	static GreenMail smtp;
	static String host;
	static File dir;

	@BeforeAll
	static void setUp() throws Exception {
		dir = TestInstall.create();
		new File(dir, "logs").mkdirs(); // made by the start's general log
		// the program speaks to port 25: a loopback address where it is free
		host = freeAddressForPort25();
		// The server user has the same address and login and the password "secret", which the
		// settings then give to Mail.
		smtp = new GreenMail(new ServerSetup(25, host, ServerSetup.PROTOCOL_SMTP));
		smtp.setUser(USER, USER, "secret");
		smtp.start();
		Settings.setSetting(Settings.mailEnabled, "true");
		Settings.setSetting(Settings.mailOwnProvider, "true");
		Settings.setSetting(Settings.mailSmtpServer, host);
		Settings.setSetting(Settings.mailUsername, USER);
		// The password is stored with setEncryptedSetting, so Mail must read the encrypted setting
		// back to log in.
		Settings.setEncryptedSetting(Settings.mailPassword, "secret");
	}

	@AfterAll
	static void tearDown() {
		smtp.stop();
	}

	@Test
	void ownSmtpServerGetsRecipientsSubjectTextAndAttachment() throws Exception {
		File log = new File(dir, "run.log");
		Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));

		new Mail("a@example.org, b@example.org", "Own server", "Hello", log).send();

		MimeMessage mail = received("Own server");
		// Both recipients of the comma-separated list end up in the To header.
		assertEquals("a@example.org, b@example.org", mail.getHeader("To", ","));
		assertEquals(USER, mail.getFrom()[0].toString());
		Multipart parts = (Multipart) mail.getContent();
		assertEquals("Hello", GreenMailUtil.getBody(parts.getBodyPart(0)));
		// Part 0 holds the text and part 1 the attached log, under its file name.
		assertEquals("run.log", parts.getBodyPart(1).getFileName());
		assertEquals("log line", GreenMailUtil.getBody(parts.getBodyPart(1)));
	}

	@Test
	void sendChecksFieldsAndSendsNothingWhenDisabled() throws Exception {
		int before = smtp.getReceivedMessages().length;
		assertEquals("Receiver is in the wrong format!",
				assertThrows(IllegalArgumentException.class, new Mail("null", "s", "t")::send).getMessage());
		Mail mail = new Mail("a@example.org", "s", "t");
		mail.setSettings(true, true, "", USER, "secret");
		assertEquals("Smtp-Hostname is in the wrong format!", assertThrows(IllegalArgumentException.class, mail::send).getMessage());
		mail.setSettings(true, true, host, USER, null);
		assertEquals("Password is in the wrong format!", assertThrows(IllegalArgumentException.class, mail::send).getMessage());
		mail.setSettings(false, true, host, USER, "secret");
		mail.send();
		assertEquals(before, smtp.getReceivedMessages().length);
	}

	@Test
	void everySendLogsInWithTheGivenPassword() throws Exception {
		// as the settings window's test mail: first right, then a wrong password
		Mail mail = new Mail("a@example.org", "Login", "t");
		mail.send();
		mail.setSettings(true, true, host, USER, "wrong");
		// The wrong password fails even after the successful send, which shows that the second
		// send logs in again.
		assertThrows(AuthenticationFailedException.class, mail::send);
	}

	@Test
	void backupNotificationIsFilledAndCarriesTheRunLog() throws Exception {
		// sendOn 2 is used for a notification on every result, so the completed run still mails.
		BackupJob job = job("Always", 2, new File(dir, "backups/{timestamp}").getPath());
		run(job);

		MimeMessage mail = received("Always");
		Multipart parts = (Multipart) mail.getContent();
		String text = GreenMailUtil.getBody(parts.getBodyPart(0));
		// The placeholders are filled from the run: the job name, the localized status, 5 B for
		// the five bytes of "hello", and the duration.
		assertTrue(text.startsWith("Always: " + TransferStatus.COMPLETED.getLocalizedName() + ", 5 B in "), text);
		// The attachment is this run's log, whose name ends with "_BACKUP_" and the job name.
		assertTrue(parts.getBodyPart(1).getFileName().endsWith("_BACKUP_Always.log"));
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("Copy file"));
	}

	@Test
	void sendOnFailureMailsOnlyFailedBackups() throws Exception {
		String target = new File(dir, "fixed").getPath();
		int before = smtp.getReceivedMessages().length;
		// The first run into the empty target completes, and with sendOn 1 no mail is sent.
		run(job("OnFailure", 1, target));
		assertEquals(before, smtp.getReceivedMessages().length);

		run(job("OnFailure", 1, target)); // the target is no longer empty: the run fails
		String text = GreenMailUtil.getBody(((Multipart) received("OnFailure").getContent()).getBodyPart(0));
		assertTrue(text.startsWith("OnFailure: " + TransferStatus.FAILED.getLocalizedName()), text);
	}

	private static BackupJob job(String name, int sendOn, String target) throws IOException {
		// Every call rewrites the same 5-byte source file, so each run copies exactly "hello".
		File source = new File(dir, "source");
		source.mkdirs();
		Files.write(new File(source, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		BackupJob job = JobFactory.createDefaultJob();
		job.setName(name);
		job.setLocation(new LocalSettings());
		job.setBackupDir(target);
		job.getSourceList().addPath(source.getPath());
		job.setNotificationEnabled(true);
		job.setNotificationReceiver("admin@example.org");
		job.setNotificationSubject(name);
		job.setNotificationMessage("{job_name}: {status}, {size_transf} in {duration}");
		job.setSendOn((byte) sendOn);
		return job;
	}

	/** Runs the job as DirectBackupWindow starts it and waits for its end. */
	private static void run(BackupJob job) throws InterruptedException {
		BackupTask task = new BackupTask(job, true);
		task.handler.setStatus(TransferStatus.RUNNING);
		// The wait is at most 200 × 100 ms = 20 s, and a task still open after that fails the
		// test.
		for (int i = 0; i < 200 && task.state != TaskState.CLOSED; i++) Thread.sleep(100);
		assertEquals(TaskState.CLOSED, task.state);
	}

	private static MimeMessage received(String subject) throws Exception {
		// Polls for up to 100 × 100 ms = 10 s and returns the first mail whose subject matches
		// exactly.
		for (int i = 0; i < 100; i++) {
			for (MimeMessage m : smtp.getReceivedMessages()) if (subject.equals(m.getSubject())) return m;
			Thread.sleep(100);
		}
		throw new AssertionError("no mail " + subject);
	}

	private static String freeAddressForPort25() throws IOException {
		for (int i = 2; i < 255; i++) {
			// Binding the probe socket shows that port 25 is free on that address. The socket is
			// closed before GreenMail binds it.
			try (ServerSocket probe = new ServerSocket(25, 1, InetAddress.getByName("127.0.25." + i))) {
				return "127.0.25." + i;
			} catch (IOException busy) {
				// taken, try the next
			}
		}
		throw new IOException("No loopback address with a free port 25");
	}
}
