/*
 * Ordered list of selected file-system paths as strings, with no duplicates. It saves to and loads
 * from a text file with one path per line. It can MD5-hash a file's bytes or the list's own saved
 * text. pathsMd5 builds the same text that saveToFile writes, so for a saved list it matches
 * hashFile of that file when both use the same default charset.
 */
package de.elrovik.backupdrive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;

public class PathList {
	/**
	 * Keeps insertion order; addPath keeps entries unique.
	 */
	private ArrayList<String> paths = new ArrayList<String>(); // Eine Liste für alle ausgewählten Pfade
	
	public final DirectoryScanner scanner = new DirectoryScanner(this);
	
	public boolean addPath(String file) {
		if(!containsPath(file) ) {
			return paths.add(file); // wenn Pfad nicht vorhanden
		} else return false;
	}
	
	public boolean removePath(String file) {
		if(containsPath(file) ) {
			return paths.remove(file); // wenn Pfad vorhanden
		} else return false;
	}
	
	public boolean containsPath(String file) {
		return paths.contains(file);
	}
	
	public String[] getPaths() {
		// An empty list returns null rather than an empty array, so callers must check for null.
		if(paths.size() == 0) return null;
		String[] array = new String[paths.size()];
		paths.toArray(array);
		return array;
	}
	
	public File[] getFiles() {
		if(paths.size() == 0) return null;
		File[] array = new File[paths.size()];
		String[]string_array = getPaths();
		for(int i = 0; i < paths.size(); i++) {
			array[i] = new File(string_array[i]);
		}
		return array;
	}
	
	public int getCount() {
		return paths.size();
	}
	
	public void clear() {
		paths.clear();
	}
	
	protected void loadFromFile(File file) throws IOException {
		// Clearing first makes the file replace the current contents. Blank lines are skipped and
		// repeated lines are dropped by addPath.
		clear();
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		try {
			String line = null;
			while((line = br.readLine()) != null) {
				if(line.length() == 0) continue;
				addPath(line);
			}
		} finally {
			br.close();
			fr.close();
		}
	}
	
	protected void saveToFile(File file) throws IOException {
		// Overwrites the file, writing each path followed by the system line separator.
		FileWriter fw = new FileWriter(file);
		try {
			String[] array = getPaths();
			if(array != null) { // leere Liste ergibt eine leere Datei
				for(String f : array) {
					fw.write(f);
					fw.write(System.lineSeparator());
				}
			}
			fw.flush();
		} finally {
			fw.close();
		}
	}
	
	public static String hashFile(File file) throws IOException, NoSuchAlgorithmException {
		// A missing file gives null. Otherwise the whole file is read into memory and returned as
		// 32 lowercase hex characters.
		if(!file.exists()) return null;
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(Files.readAllBytes(file.toPath()));
		byte[] hash = messageDigest.digest();
		return DatatypeConverter.printHexBinary( hash ).toLowerCase();
	}
	
	public String pathsMd5() throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		String content = "";
		String[] array = getPaths();
		// An empty list gives null here, while hashFile of the empty saved file returns a digest.
		if(array == null) return null;
        for(String line : array)
        	content += line + System.lineSeparator();
        messageDigest.update(content.getBytes());
        byte[] hash = messageDigest.digest();
		return DatatypeConverter.printHexBinary( hash ).toLowerCase();
	}
	
}
