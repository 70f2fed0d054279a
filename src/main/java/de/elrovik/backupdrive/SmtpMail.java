/*
 * Sends a mail over SMTP with JavaMail, using login and sender values set by the caller. send
 * creates a fresh authenticated session for the current host and builds a multipart message with a
 * text part and an optional file part. It then passes the message to Transport.send, which throws
 * on failure. isValidEmail is a separate static format check on a single address.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SmtpMail implements MailMessage {

	public String smtpHost;
	public String username;
	public String password;
	public String sender;
	public String recipients;
	public String subject;
	public String text;
	public File attachedFile;

	public SmtpMail(String smtp_host, String username, String password, String mail_sender, String mail_recipients, String subject, String text) {
		this.smtpHost = smtp_host;
		this.username = username;
		this.password = password;
		this.sender = mail_sender;
		this.recipients = mail_recipients;
		this.subject = subject;
		this.text = text;
	}

	public SmtpMail() {

	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getSender() {
		return sender;
	}

	@Override
	public String getRecipients() {
		return recipients;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setSmtpHost(String smtp_host) {
		this.smtpHost = smtp_host;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSender(String email_sender) {
		this.sender = email_sender;
	}

	@Override
	public void setRecipients(String receiver) {
		this.recipients = receiver;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setAttachedFile(File file) {
		this.attachedFile = file;
	}

	@Override
	public File getAttachedFile() {
		return attachedFile;
	}

	@Override
	public void send() throws Exception {
		SmtpAuthenticator auth = new SmtpAuthenticator(username, password); // Auth. with username + pw
		Properties properties = new Properties(); // Create an empty Properties object
		properties.put("mail.smtp.host", smtpHost); // Specify SMTP host
		// With auth set to true, JavaMail asks the authenticator for the login; no port is set, so
		// JavaMail's default SMTP port, 25, is used.
		properties.put("mail.smtp.auth", "true"); // Activate authentication for SMTP
		// A new session per mail, so each send uses the host and login given now.
		final Session session = Session.getInstance(properties, auth); // Get a new session

		try {
			// Create a new message
			Message msg = new MimeMessage(session);

			// Set sender and recipients
			msg.setFrom(new InternetAddress(sender));
			// Non-strict parsing accepts a comma-separated list, so one string can name several
			// recipients; a list that cannot be parsed throws AddressException.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients, false));

			// Set message
			msg.setSubject(subject);
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(text);
			msg.setHeader("X-Mailer", BackupDrive.APP_NAME + " " + BackupDrive.VERSION);
			msg.setSentDate(new Date());

			// Create a multi-part to combine the parts
			Multipart multipart = new MimeMultipart();
			// The text body is always the first part, so any attachment follows it.
			multipart.addBodyPart(messageBodyPart);

			// Attached file
			if (this.attachedFile != null) {
				// Only null is tested here; Mail passes on a file only when it exists and is a
				// regular file.
				messageBodyPart = new MimeBodyPart();
				DataSource source = new FileDataSource(attachedFile);
				messageBodyPart.setDataHandler(new DataHandler(source));
				// The part is named after the file alone, without its directory.
				messageBodyPart.setFileName(attachedFile.getName());
				multipart.addBodyPart(messageBodyPart);
			}

			// Put parts in message
			msg.setContent(multipart);

			// Send message
			Transport.send(msg);
		} catch (Exception e) {
			throw e;
		}
	}

	public static boolean isValidEmail(String email) {
		/*
		usernamecheck=([\w-\.]+)
		domaincheck=(@)
		servercheck=((?:[\w]+\.)+)
		destinationcheck=([a-zA-Z]{2,8})

		usernamecheck&domaincheck&servercheck&destinationcheck
		*/
		return (email.matches("([\\w-\\.]+)@((?:[\\w]+\\.)+)([a-zA-Z]{2,8})"));
	}
}
