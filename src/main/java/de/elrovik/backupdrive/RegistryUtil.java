package de.elrovik.backupdrive;

import java.io.IOException;
import java.util.Scanner;

/**
 * Each call starts a separate process of the Windows "reg" command-line tool.
 */
public class RegistryUtil {
	
	/**
	 * This starts "reg add" with type REG_SZ and /f, so an existing value is overwritten without a
	 * question, and waits for the process, so a delete started just before cannot remove the new
	 * value. The result is always false, whatever happens.
	 */
	public static synchronized boolean setRegistryValue(String keyPath, String valueName, String value) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder("reg", "add", keyPath, "/v", valueName, "/t", "REG_SZ", "/d", value, "/f");
		pb.start().waitFor();
		return false;
	}
	
	public static synchronized boolean deleteRegistryValue(String keyPath, String valueName) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder("reg", "delete", keyPath, "/v", valueName, "/f");
		pb.start().waitFor();
		return false;
	}
	
	/**
	 * This returns the raw output text with a "\n" after each line. It blocks until the process
	 * closes its output.
	 */
	public static synchronized String queryRegistry(String pathQuery) throws IOException {
		ProcessBuilder pb = new ProcessBuilder("reg", "query", pathQuery);
	    Process process = pb.start();
	    String lines = "";
	    Scanner s = new Scanner(process.getInputStream());
	    while (s.hasNextLine()) {
	    	String line = s.nextLine();
	    	lines += line + "\n";
	    }
	    return lines;
	}
	
}
