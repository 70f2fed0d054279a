/*
 * Sends a mail through a fixed HTTPS web endpoint instead of SMTP. send posts the recipient,
 * subject, text, hardware id and an optional file as a multipart form and reads the whole reply
 * body. It decides success only from the JSON status field in that body and throws
 * IllegalArgumentException for anything else.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class RemoteMail implements MailMessage {

	private static final String endpointUrl = "https://service.examplesoft.example/BackupDrive/notificationmail.php";

	public String receiver;
	public String subject;
	public String text;
	public File attachment;

	public RemoteMail(String receiver, String subject, String text) {
		this.receiver = receiver;
		this.subject = subject;
		this.text = text;
	}

	public RemoteMail() {

	}

	@Override
	public String getRecipients() {
		return receiver;
	}
	
	@Override
	public String getSubject() {
		return subject;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	@Override
	public File getAttachedFile() {
		return attachment;
	}
	
	@Override
	public void setRecipients(String receiver) {
		this.receiver = receiver;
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
		this.attachment = file;
	}

	@Override
	public void send() throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();

		builder.addTextBody("receiver", receiver, ContentType.MULTIPART_FORM_DATA);
		// Subject and message carry an explicit UTF-8 charset, while receiver and hid use the form
		// content type without one.
		builder.addTextBody("subject", subject, ContentType.MULTIPART_FORM_DATA.withCharset(StandardCharsets.UTF_8));
		builder.addTextBody("message", text, ContentType.MULTIPART_FORM_DATA.withCharset(StandardCharsets.UTF_8));
		builder.addTextBody("hid", HardwareId.getHardwareId(), ContentType.MULTIPART_FORM_DATA);

		// Attachment file
		if (attachment != null
			&& attachment.exists()
			&& attachment.isFile()) {
			// Reached only for an existing regular file; otherwise the form is sent without an
			// attachment and no warning is given.
			FileBody fileBody = new FileBody(attachment);
			builder.addPart("attachment", fileBody);
		}

		HttpEntity multiPartEntity = builder.build();
		HttpPost httpPost = new HttpPost(endpointUrl);
		httpPost.setEntity(multiPartEntity);
		httpPost.setHeader("User-Agent", HttpHelper.userAgent);

		CloseableHttpClient client = HttpClientBuilder.create().build();
		// The HTTP status code appears only in error messages. Success is decided by the JSON
		// status, so even a 500 reply carrying "success" returns normally.
		HttpResponse response = client.execute(httpPost);

		// Expected response:
		// {"status":"success|failed","message":null|"error message"}

		// Read replied status code
		int statusCode = response.getStatusLine().getStatusCode();

		// Read response
		Scanner scanner = new Scanner(response.getEntity().getContent());
		// Lines are joined with the system line separator, with none added after the last, so a
		// body of "a" and "b" with a trailing break becomes a, separator, b.
		String responseContent = "";
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			responseContent += line;
			if (scanner.hasNextLine()) {
				responseContent += System.lineSeparator();
			}
		}
		scanner.close();
		// The client is closed only after the body has been read, because the reply stream belongs
		// to it.
		client.close();

		// Read JSON response
		String status = null;
		String message = null;
		// Fields are read only from valid JSON; for invalid JSON the status stays null and the
		// last branch throws.
		if (JsonUtil.isValidJson(responseContent)) {
			try {
				status = JsonUtil.getJsonField(responseContent, "status");
				message = JsonUtil.getJsonField(responseContent, "message");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Read response information (json)
		if ("success".equals(status)) {
			// nothing happens here -> mail is successfully send
		}
		// Throw exception if server replied "failed"
		else if ("failed".equals(status)) {
			if (message != null) {
				throw new IllegalArgumentException("Sending RemoteMail failed! Server replied status code: "
						+ statusCode + ", " + message + "!");
			} else {
				throw new IllegalArgumentException("Sending RemoteMail failed! Server replied status code: "
						+ statusCode + ",\"" + responseContent + "\"!");
			}
		}
		// Throw error if server didn't reply a known status or another bad server answer
		else {
			// Covers a missing status, any status other than the two known ones and replies that
			// are not JSON; the raw body goes into the exception message.
			throw new IllegalArgumentException("Sending RemoteMail failed! Server replied status code: "
					+ statusCode + ",\"" + responseContent + "\"!");
		}
	}
}
