package de.elrovik.backupdrive;

import java.util.ArrayList;
import java.util.HashMap;

public class IniSection {

	String sectionName;
	/**
	 * There is one value per key and the last set wins. Insertion order is not kept.
	 */
	HashMap<String, String> values = new HashMap<String, String>();
	ArrayList<String> comments = new ArrayList<String>();

	public IniSection(String name) {
		this.sectionName = name;
	}
	
	/** Sets a property. */
	public void setValue(String key, String value) {
		values.put(key, value);
	}
	
	/** Returns a property */
	public String getValue(String key) {
		return values.get(key);
	}
	
	/** Adds a comment. */
	public void addComment(String comment) {
		comments.add(comment);
	}
	
	/** Removes a comment */
	public void removeComment(String comment) {
		// Removes only the first equal comment.
		comments.remove(comment);
	}
	
	/** Returns an Array of all Comments */
	public String[] getComments() {
		// Returns a new array, so changing it does not affect the section.
		String[] comments_array = new String[comments.size()];
		comments_array = comments.toArray(comments_array);
		return comments_array;
	}

}
