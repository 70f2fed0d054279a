/*
 * Common contract of SmtpMail and RemoteMail: Mail sets recipients, subject, text and an optional
 * file, then calls send, which reports any failure by throwing.
 */
package de.elrovik.backupdrive;

import java.io.File;

public interface MailMessage {
	public void setRecipients(String recipients);
	public void setSubject(String subject);
	public void setText(String text);
	public void setAttachedFile(File attachedFile);
	public String getRecipients();
	public String getSubject();
	public String getText();
	public File getAttachedFile();
	public void send() throws Exception;
}
