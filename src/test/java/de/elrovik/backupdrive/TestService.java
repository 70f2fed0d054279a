package de.elrovik.backupdrive;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the maker's service stand-in (stubs/service) on 127.0.0.1 ports 80 and 443 with the
 * folder whose hosts file and trust store the test JVM uses (see the surefire argLine).
 */
class TestService {

	static final File folder = new File("target/test-service").getAbsoluteFile();
	private static Process process;

	static void start() throws IOException {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/service/ServiceStandIn.java", folder.getPath()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("Service stand-in ready")) System.out.println(line);
		if (line == null) throw new IOException("Service stand-in did not start");
		new Thread(() -> out.lines().forEach(System.out::println)).start();
	}

	static void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/** The folder of the stored mail with this subject, or null. */
	static File findMail(String subject) throws IOException {
		File[] mails = new File(folder, "mails").listFiles();
		if (mails != null) for (File dir : mails) {
			if (new String(Files.readAllBytes(new File(dir, "mail.txt").toPath()), StandardCharsets.UTF_8).contains("subject: " + subject + "\n"))
				return dir;
		}
		return null;
	}
}
