/*
 * Makes plain HTTP calls with fixed headers and timeouts. openConnection builds every request, and
 * the other methods use it to probe the service, download a file into a directory, post form text
 * or read a text reply. Each call opens a fresh connection, and nothing is kept between calls
 * apart from the constants.
 */
package de.elrovik.backupdrive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpHelper {
	public static final String serviceUrl = "http://service.backupservice.example/BackupDrive";
	/**
	 * Built once at class load from the running JVM version and BackupDrive.VERSION, and sent as
	 * the User-Agent header on every request.
	 */
	public static final String userAgent = "Java/" + System.getProperty("java.version") + " BackupDrive/" + BackupDrive.VERSION;
	/**
	 * Both timeouts are in milliseconds, so a connect or read that stalls for three seconds throws
	 * SocketTimeoutException.
	 */
	public static final int connectTimeout = 3000;
	public static final int readTimeout = 3000;
	private static final Logger logger = LogManager.getLogger();
	
	public static HttpURLConnection openConnection(String url, HttpMethod method, boolean doOutput) throws MalformedURLException, IOException {
		URL obj = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
		// setFollowRedirects is static, so this turns on redirect following for every
		// HttpURLConnection in the JVM, not just this one.
		HttpURLConnection.setFollowRedirects(true);
		
		// add request header
		connection.setRequestProperty("User-Agent", userAgent);
		
		connection.setUseCaches(false);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		
		connection.setRequestMethod(method.toString());
		connection.setDoOutput(doOutput);
		
		return connection;
	}
	
	public static boolean isServerAvailable() {
		// Try to open remote connection
		try {
			// Only status 200 counts as available; any other status gives false, and so does any
			// exception, such as a timeout or an unknown host.
			HttpURLConnection con = openConnection(serviceUrl + "/index.php", HttpMethod.HEAD, false);
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public static void downloadFile(String url, String targetPath) throws Exception {
		HttpURLConnection httpConn = openConnection(url, HttpMethod.GET, false);
		int responseCode = httpConn.getResponseCode();
		
		// always check HTTP response code first
		if (responseCode == HttpURLConnection.HTTP_OK) {
			String fileName = "";
			String disposition = httpConn.getHeaderField("Content-Disposition");

			if (disposition != null) {
				// extracts file name from header field
				int index = disposition.indexOf("filename=");
				if (index > 0) {
					// Skips the nine characters of filename= plus one more for the opening quote,
					// and drops the final character, the closing quote. For attachment;
					// filename="a.zip" the index is 12, so substring(22, 27) gives a.zip. If
					// filename= is missing or starts the header, the name stays empty.
					fileName = disposition.substring(index + 10, disposition.length() - 1);
				}
			} else {
				// extracts file name from URL
				fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			}

			// opens input stream from the HTTP connection
			InputStream inputStream = httpConn.getInputStream();
			String saveFilePath = targetPath + File.separator + fileName;
			
			// Both paths are made canonical so that a name such as ../x, or an empty name that
			// resolves to the directory itself, is rejected before any file is opened.
			File baseDir = new File(targetPath + File.separator).getCanonicalFile();
			File saveFile = new File(saveFilePath).getCanonicalFile();
			if (!saveFile.toPath().startsWith(baseDir.toPath()) || saveFile.equals(baseDir)) {
				inputStream.close();
				httpConn.disconnect();
				logger.error("File download failed! Invalid file name: " + fileName);
				throw new Exception("File download failed! Invalid file name: " + fileName);
			}
			
			// opens an output stream to save into file
			FileOutputStream outputStream = new FileOutputStream(saveFilePath);
			
			int bytesRead = -1;
			byte[] buffer = new byte[4096];
			try {
				// Copies in 4096-byte chunks until read returns -1; the finally block closes both
				// streams even when a write fails.
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}
			} finally {
				outputStream.close();
				inputStream.close();
			}
			
			logger.debug("File \"" + fileName + "\" successfully downloaded to \"" + saveFilePath + "\"!");
			httpConn.disconnect();
		} else {
			logger.error("File download failed! Server replied HTTP code: " + responseCode);
			throw new Exception("File download failed! Server replied HTTP code: " + responseCode);
		}
	}

	public static boolean postRequest(String url, String parameters) throws Exception {
		HttpURLConnection con = openConnection(url, HttpMethod.POST, true);
		con.setDoInput(true);
		con.setDoOutput(true);
		
		// Send post request
		con.setRequestProperty("Content-Length", String.valueOf(parameters.length()));

		Writer wr = new OutputStreamWriter(con.getOutputStream());
		wr.write(parameters);
		wr.flush();
		wr.close();
		
		InputStream is = con.getInputStream();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuffer response = new StringBuffer();
		String line;
		while ((line = rd.readLine()) != null) {
			response.append(line);
			response.append('\r');
		}
		rd.close();
		
		System.out.println(response);
		System.out.println("ResponseCode: " + con.getResponseCode());
		
		con.disconnect();
		return false;
	}
	
	public static String fetchText(String url) throws MalformedURLException, IOException {
		HttpURLConnection con = openConnection(url, HttpMethod.GET, false);
		int responseCode = con.getResponseCode();
		// Only status 200 is read. Any other status gives null, while an empty 200 body gives an
		// empty string, so callers can tell the two apart; every line, including the last, ends
		// with a newline.
		if(responseCode == HttpURLConnection.HTTP_OK) {
			Scanner s = new Scanner(con.getInputStream());
			String response = "";
			while(s.hasNextLine()) {
				String line = s.nextLine();
				response += line + "\n";
			}
			s.close();
			con.disconnect();
			return response;
		}
		con.disconnect();
		return null;
	}

	public static String readResponse(HttpURLConnection con) throws MalformedURLException, IOException {
		// getInputStream throws an IOException for status 400 and above, so callers check the
		// status first; the connection is not disconnected here.
		Scanner s = new Scanner(con.getInputStream());
		String response = "";
		while(s.hasNextLine()) {
			String line = s.nextLine();
			response += line + "\n";
		}
		s.close();
		return response;
	}
}
