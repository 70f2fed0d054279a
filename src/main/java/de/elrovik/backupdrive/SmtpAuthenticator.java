/*
 * Hands one fixed username and password to JavaMail whenever an SMTP session asks for a login;
 * SmtpMail builds a new one for each send.
 */
package de.elrovik.backupdrive;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SmtpAuthenticator extends Authenticator {
	private final String user;
	private final String password;

	public SmtpAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
