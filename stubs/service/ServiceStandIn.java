// Stand-in for the maker's web service (service.examplesoft.example and
// service.backupservice.example), which cannot be had. It serves on 127.0.0.1, HTTP on port 80
// and HTTPS on port 443, what the program asks of it:
//   POST /BackupDrive/notificationmail.php  multipart form (receiver, subject, message, hid,
//        attachment): checks the fields, stores each mail it takes in FOLDER/mails/<time>/ and
//        answers {"status":"success|failed","message":...}
//   POST /BackupDrive/crashreport.php  form (crashreport, hid): stores it in FOLDER/crashreports/
//   GET  /BackupDrive/version.php  answers the newest version written in FOLDER/version.txt
// On start it makes what the program needs to reach it, if missing: FOLDER/keystore.p12 (its
// certificate, made with keytool), FOLDER/truststore.p12 (for -Djavax.net.ssl.trustStore) and
// FOLDER/hosts (for -Djdk.net.hosts.file: the service names, localhost and this machine's name
// on 127.0.0.1). Run: java stubs/service/ServiceStandIn.java FOLDER [--prepare]
// (--prepare only makes those files). Ports 80 and 443 need root.
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ServiceStandIn {

	static final String PASSWORD = "changeit";
	static final String[] NAMES = { "service.examplesoft.example", "service.backupservice.example" };
	static final String EMAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
	static File folder;

	public static void main(String[] args) throws Exception {
		folder = new File(args.length > 0 ? args[0] : "target/service").getAbsoluteFile();
		folder.mkdirs();
		prepare();
		if (args.length > 1 && args[1].equals("--prepare")) return;

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/BackupDrive/notificationmail.php", handler(ServiceStandIn::mail));
			server.createContext("/BackupDrive/crashreport.php", handler(ServiceStandIn::crashReport));
			server.createContext("/BackupDrive/version.php", handler(ServiceStandIn::version));
			server.start();
		}
		System.out.println("Service stand-in ready: http://127.0.0.1:80 https://127.0.0.1:443, folder " + folder);
	}

	interface Answer {
		String answer(HttpExchange exchange, byte[] body) throws IOException;
	}

	/** Reads the request, answers 200 with the handler's text, or 404 where it gives null. */
	static HttpHandler handler(Answer answer) {
		return exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String text = answer.answer(exchange, body);
			byte[] out = (text == null ? "Not found" : text).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(text == null ? 404 : 200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		};
	}

	static String mail(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		Map<String, String> fileNames = new LinkedHashMap<>();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (m.find()) parseMultipart(body, m.group(1), parts, fileNames);
		String receiver = text(parts.get("receiver"));
		String subject = text(parts.get("subject"));
		if (receiver.isEmpty() || !receiver.matches(EMAIL + "(\\s*,\\s*" + EMAIL + ")*"))
			return "{\"status\":\"failed\",\"message\":\"Receiver is missing or not an e-mail address\"}";
		if (subject.trim().isEmpty())
			return "{\"status\":\"failed\",\"message\":\"Subject is missing\"}";

		File dir = new File(folder, "mails" + File.separator + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()));
		dir.mkdirs();
		String mail = "receiver: " + receiver + "\nsubject: " + subject + "\nhid: " + text(parts.get("hid"))
				+ "\nattachment: " + fileNames.getOrDefault("attachment", "") + "\n\n" + text(parts.get("message"));
		Files.write(new File(dir, "mail.txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
		if (fileNames.containsKey("attachment"))
			Files.write(new File(dir, new File(fileNames.get("attachment")).getName()).toPath(), parts.get("attachment"));
		System.out.println("Mail to " + receiver + " stored in " + dir);
		return "{\"status\":\"success\",\"message\":null}";
	}

	static String crashReport(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		File dir = new File(folder, "crashreports");
		dir.mkdirs();
		File file = new File(dir, "crashreport_" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".txt");
		Files.write(file.toPath(), ("hid: " + fields.get("hid") + "\n\n" + fields.get("crashreport")).getBytes(StandardCharsets.UTF_8));
		System.out.println("Crash report stored in " + file);
		return "OK";
	}

	static String version(HttpExchange exchange, byte[] body) throws IOException {
		File file = new File(folder, "version.txt");
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
	}

	/** Splits a multipart/form-data body into its named parts (text parts as UTF-8); file parts also give their name. */
	static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
		String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		String delimiter = "--" + boundary;
		int pos = all.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (all.startsWith("--", start)) break;
			int next = all.indexOf("\r\n" + delimiter, start);
			if (next < 0) break;
			String part = all.substring(start + 2, next);
			int headerEnd = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, headerEnd);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(headers);
			if (name.find()) {
				byte[] value = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
				if (fileName.find()) fileNames.put(name.group(1), fileName.group(1));
				else if (charset.find()) value = new String(value, Charset.forName(charset.group(1))).getBytes(StandardCharsets.UTF_8);
				parts.put(name.group(1), value);
			}
			pos = next + 2;
		}
	}

	static String text(byte[] value) {
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	/** Makes the certificate, the trust store and the hosts file, each only if missing. */
	static void prepare() throws Exception {
		File keystore = new File(folder, "keystore.p12");
		File truststore = new File(folder, "truststore.p12");
		File cert = new File(folder, "service.crt");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		if (!keystore.isFile()) {
			run(keytool, "-genkeypair", "-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + NAMES[0], "-ext", "SAN=dns:" + NAMES[0] + ",dns:" + NAMES[1],
					"-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD);
			truststore.delete();
		}
		if (!truststore.isFile()) {
			run(keytool, "-exportcert", "-alias", "service", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
			run(keytool, "-importcert", "-noprompt", "-alias", "service", "-file", cert.getPath(),
					"-storetype", "PKCS12", "-keystore", truststore.getPath(), "-storepass", PASSWORD);
		}
		File hosts = new File(folder, "hosts");
		if (!hosts.isFile()) {
			String line = "127.0.0.1 " + NAMES[0] + " " + NAMES[1] + " localhost";
			try {
				line += " " + InetAddress.getLocalHost().getHostName();
			} catch (IOException e) {
				// this machine's name does not resolve anyway
			}
			Files.write(hosts.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IOException(String.join(" ", command) + " failed: " + out);
	}

	static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(folder, "keystore.p12"))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
