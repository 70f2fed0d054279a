/*
 * Checks that Mail, with mail on and the own-provider setting off, posts to the local service
 * process started by TestService, and that the service stores the fields and the attachment or
 * refuses in a way that reaches the caller as an exception. setUp makes the shared install folder
 * and starts the service once for the whole class, and tearDown stops it.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mail through the maker's mail service (its stand-in, over HTTPS). */
class RemoteMailTest {

	static File dir;

	@BeforeAll
	static void setUp() throws Exception {
		dir = TestInstall.create();
		TestService.start();
		// Both settings are written before any test sends, so each send goes to the HTTP service
		// that TestService.findMail reads back from.
		Settings.setSetting(Settings.mailEnabled, "true");
		Settings.setSetting(Settings.mailOwnProvider, "false");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestService.stop();
	}

	@Test
	void makersServiceStoresFieldsAndAttachment() throws Exception {
		File log = new File(dir, "job.log");
		Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));

		new Mail("admin@example.org", "Remote mail", "Hello\nthere", log).send();

		File mail = TestService.findMail("Remote mail");
		// The stored mail has a header of receiver, subject, hid and attachment file name, then a
		// blank line, then the message body with its own line break kept as sent.
		assertEquals("receiver: admin@example.org\nsubject: Remote mail\nhid: " + HardwareId.getHardwareId()
				+ "\nattachment: job.log\n\nHello\nthere",
				new String(Files.readAllBytes(new File(mail, "mail.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("log line", new String(Files.readAllBytes(new File(mail, "job.log").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void failedAnswerIsAnError() {
		// "no address" fails the receiver check, so the service answers a failed status; Mail.send
		// must turn that into an IllegalArgumentException carrying the service's message.
		Exception e = assertThrows(IllegalArgumentException.class, new Mail("no address", "Refused", "t")::send);
		assertTrue(e.getMessage().contains("Receiver is missing or not an e-mail address"), e.getMessage());
	}
}
