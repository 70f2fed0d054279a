/*
 * Reads and writes INI text. load parses a file into an ordered list of IniSection objects, the
 * get and set methods work on that list, and save writes the list back over the file. Lines before
 * the first section header are dropped, as are lines that are neither comments nor key=value
 * pairs. save writes each section's comments before its keys, with keys in hash-map order, so the
 * layout and order of the original file are not kept.
 */
package de.elrovik.backupdrive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/** 
 * A simple class to format the INI-FILE-Syntax
 */
public class IniFile {

	public static final char KEY_VALUE_SEPARATOR = '=';
	public static final char COMMENT_PREFIX = ';';
	public static final char SECTION_START = '[';
	public static final char SECTION_END = ']';
	
	private File file;
	private ArrayList<IniSection> sections = new ArrayList<IniSection>();
	
	public IniFile(File file) {
		this.file = file;
	}
	
	/** Loads the file */
	public void load() throws IOException {
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		String line;
		IniSection sect = null;
		// load appends to the sections already held; sections with a repeated name stay separate,
		// and getSection returns the first.
		while ((line=br.readLine())!=null) {
			if (isSectionLine(line)) {
				if (sect!=null) {
					sections.add(sect);
				}
				sect = new IniSection(extractSectionName(line));
			}
			if (sect!=null) {
				// Only a ';' in the first column marks a comment, and the stored text omits it, so
				// ";note" keeps "note".
				if (isCommentLine(line)) {
					sect.addComment(line.substring(1, line.length()));
					continue;
				}
				if (line.contains(String.valueOf(KEY_VALUE_SEPARATOR))) {
					String key;
					String value;
					// Limit 2 keeps empty values and values containing the separator
					String[] split = line.split(String.valueOf(KEY_VALUE_SEPARATOR), 2);
					// Key and value are not trimmed: "a = b" gives key "a " and value " b".
					key = split[0];
					value = split[1];
					sect.setValue(key, value);
				}
			}
		}
		if (sect!=null) {
			sections.add(sect);
			sect = null;
		}
		br.close();
		fr.close();
	}
	
	/** Save the file */
	public void save() throws IOException {
		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		for (IniSection sect : sections) {
			bw.write(SECTION_START+sect.sectionName+SECTION_END + System.lineSeparator());
			for (String comment : sect.getComments()) {
				bw.write(COMMENT_PREFIX+comment + System.lineSeparator());
			}
			for (String key : sect.values.keySet()) {
				String value = sect.values.get(key);
				bw.write(key+"="+value + System.lineSeparator());
			}
			bw.write(System.lineSeparator());
		}
		bw.flush();
		fw.flush();
		bw.close();
		fw.close();
	}
	
	public boolean hasSection(String name) {
		for (IniSection sect : sections) {
			if (sect.sectionName.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public IniSection getSection(String name) {
		for (IniSection sect : sections) {
			if (sect.sectionName.equals(name)) {
				return sect;
			}
		}
		return null;
	}
	
	public void removeSection(String name) {
		ArrayList<IniSection> to_remove = new ArrayList<IniSection>();
		for (IniSection sect : sections) {
			if (sect.sectionName.equals(name)) {
				to_remove.add(sect);
			}
		}
		for (IniSection sect : to_remove) {
			sections.remove(sect);
		}
	}
	
	public String getValue(String section, String key) {
		IniSection sect = getSection(section);
		if (sect==null) {
			return null;
		}
		return sect.getValue(key);
	}
	
	public void setValue(String section, String key, String value) {
		if (hasSection(section)==false) {
			// A new section is appended at the end of the list.
			sections.add(new IniSection(section));
		}
		IniSection sect = getSection(section);
		sect.setValue(key, value);
	}
	
	
	boolean isCommentLine(String line) {
		if (line.startsWith(String.valueOf(COMMENT_PREFIX))) {
			return true;
		}
		return false;
	}
	
	boolean isSectionLine(String line) {
		// A header must start and end exactly with the brackets; "[x] " with a trailing space is
		// not one.
		if (line.startsWith(String.valueOf(SECTION_START)) && line.endsWith(String.valueOf(SECTION_END))) {
			return true;
		}
		return false;
	}
	
	String extractSectionName(String line) {
		String name = "";
		// Every bracket is removed, not just the outer ones: "[a[b]]" gives "ab".
		for (int i=0; i<line.length(); i++) {
			char c = line.charAt(i);
			if (c!=SECTION_START && c!=SECTION_END) {
				name += c;
			}
		}
		return name;
	}
	
}
