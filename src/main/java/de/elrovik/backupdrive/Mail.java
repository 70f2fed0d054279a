/*
 * Holds one notification mail together with the mail settings read when it is constructed. send
 * checks that mail is enabled and picks SmtpMail for an own SMTP provider or RemoteMail otherwise.
 * It validates each value before filling it in, sends the mail and counts each successful send in
 * Statistics. setSettings replaces the loaded settings, so it takes effect only when called before
 * send.
 */
package de.elrovik.backupdrive;

import java.io.File;

public class Mail {

	/**
	 * The default log has no file, and its level limit drops debug messages, so by default only
	 * info and warn lines reach the console.
	 */
	private BackupLog log = new BackupLog();

	// Build vars
	public String receiver;
	public String subject;
	public String text;
	public File attachedFile;

	// Settings vars
	private boolean mailEnabled;
	private boolean ownProvider;
	private String smtpServer;
	private String username;
	private String password;		

	public Mail() {
		loadSettings();
	}

	public Mail(String receiver, String subject, String text) {
		loadSettings();
		this.receiver = receiver;
		this.subject = subject;
		this.text = text;
	}

	public Mail(String receiver, String subject, String text, File attachedFile) {
		loadSettings();
		this.receiver = receiver;
		this.subject = subject;
		this.text = text;
		this.attachedFile = attachedFile;
	}

	private void loadSettings() {
		// A missing setting gives false here, because Boolean.valueOf yields true only for "true"
		// in any case.
		this.mailEnabled = Boolean.valueOf(Settings.getSetting("mail.enabled"));
		this.ownProvider = Boolean.valueOf(Settings.getSetting("mail.ownprovider"));
		this.smtpServer = Settings.getSetting("mail.smtpserver");
		this.username = Settings.getSetting("mail.username");
		this.password = Settings.getDecryptedSetting("mail.password");
	}

	public void setSettings(boolean enabled, boolean ownserver, String own_hostname, String own_username, String own_password) {
		this.mailEnabled = enabled;
		this.ownProvider = ownserver;
		this.smtpServer = own_hostname;
		this.username = own_username;
		this.password = own_password;
	}

	public void setLog(BackupLog log) {
		this.log = log;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public File getAttachedFile() {
		return attachedFile;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAttachedFile(File file) {
		this.attachedFile = file;
	}

	/**
	 * The checks run in a fixed order: SMTP host, username and password first, then receiver,
	 * subject and text. The first failure throws IllegalArgumentException, and nothing is sent.
	 */
	public void send() throws Exception {
		if (mailEnabled) {
			MailMessage mail;
			if (ownProvider == true) {
				mail = new SmtpMail();

				if (isInvalid(smtpServer)) {
					throw new IllegalArgumentException("Smtp-Hostname is in the wrong format!");
				} else {
					((SmtpMail)mail).setSmtpHost(smtpServer);
				}

				if (isInvalid(username)) {
					throw new IllegalArgumentException("Username is in the wrong format!");
				} else {
					((SmtpMail)mail).setUsername(username);
				}

				if (isInvalid(password)) {
					throw new IllegalArgumentException("Password is in the wrong format!");
				} else {
					((SmtpMail)mail).setPassword(password);
				}

				((SmtpMail)mail).setSender(this.username);
			} else {
				mail = new RemoteMail();
			}

			if (isInvalid(receiver)) {
				throw new IllegalArgumentException("Receiver is in the wrong format!");
			} else {
				mail.setRecipients(receiver);
			}

			if (isInvalid(subject)) {
				throw new IllegalArgumentException("Subject is in the wrong format!");
			} else {
				mail.setSubject(subject);
			}

			if (isInvalid(text)) {
				throw new IllegalArgumentException("Message is in the wrong format!");
			} else {
				mail.setText(text);
			}

			if (attachedFile != null
				&& attachedFile.exists()
				&& attachedFile.isFile()) {
				mail.setAttachedFile(attachedFile);
			} else if (attachedFile != null) {
				log.warn("Couldn't attach file, because file doesn't exist!");
			}

			log.info("Send mail to " + this.receiver + "...");
			try {
				mail.send();
			} catch (Exception e) {
				throw e;
			}
			log.info("Mail sent!");

			// Counted only after send has returned without an exception.
			Statistics.addInt("Notification", "mails_sent", 1);
			Statistics.saveSafely();
		} else {
			log.debug("Mails are disabled in settings!");
			return;
		}
	}

	/**
	 * Treats null, the empty string and the text "null" in any case as unset, so a setting stored
	 * as "NULL" also fails validation.
	 */
	private boolean isInvalid(String str) {
		if (str == null) return true;
		if (str.equals("")) return true;
		if (str.equalsIgnoreCase("null")) return true;
		return false;
	}

}
