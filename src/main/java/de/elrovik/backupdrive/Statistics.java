/*
 * Keeps usage counters in statistics.ini through an IniFile, grouped by section and key and stored
 * as decimal text. init must run after Settings.load: it reads statistics.enabled and loads the
 * file if one exists. While enabled is false, every getter returns null or -1 and every write and
 * save does nothing.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.IOException;

public class Statistics {

	public static final File statisticsFile = new File(BackupDrive.installDir+File.separator+"statistics.ini");
	private static final IniFile iniStore = new IniFile(statisticsFile);
	/**
	 * When true, init returns false without reading the setting, so enabled stays false.
	 */
	private static final boolean disabled = false; /* <--- Schaltet die Statistiken komplett ab */
	private static boolean enabled = false;

	public static void load() throws IOException{
		if(statisticsFile.exists()){
			iniStore.load();
		}
	}

	public static void setString(String section, String key, String value){
		if(!enabled) return;
		iniStore.setValue(section, key, value);
		onChanged();
	}

	public static String getString(String section, String key){
		if(!enabled) return null;
		return iniStore.getValue(section, key);
	}

	public static int getInt(String section, String key){
		if(!enabled) return -1;
		String value = getString(section, key);
		// -1 stands for a missing value, a non-numeric value, or disabled statistics.
		if(value == null) return -1;
		try{
			return Integer.parseInt(value);
		}catch(NumberFormatException e){
			return -1;
		}
	}
	
	public static long getLong(String section, String key){
		if(!enabled) return -1;
		String value = getString(section, key);
		if(value == null) return -1;
		try{
			return Long.parseLong(value);
		}catch(NumberFormatException e){
			return -1;
		}
	}

	public static void addInt(String section, String key, int value){
		if(!enabled) return;
		int old_value = getInt(section, key);
		// A missing or non-numeric value counts as 0, so adding 1 to an absent key writes "1".
		if(old_value != -1) setString(section, key, String.valueOf(old_value+value));
		else setString(section, key, String.valueOf(0+value));
		onChanged();
	}
	
	public static void subtractInt(String section, String key, int value){
		if(!enabled) return;
		int old_value = getInt(section, key);
		if(old_value != -1) setString(section, key, String.valueOf(old_value-value));
		else setString(section, key, String.valueOf(0-value));
		onChanged();
	}
	
	public static void addLong(String section, String key, long value){
		if(!enabled) return;
		long old_value = getLong(section, key);
		if(old_value != -1) setString(section, key, String.valueOf(old_value+value));
		else setString(section, key, String.valueOf(0+value));
		onChanged();
	}
	
	public static void subtractLong(String section, String key, long value){
		if(!enabled) return;
		long old_value = getLong(section, key);
		if(old_value != -1) setString(section, key, String.valueOf(old_value-value));
		else setString(section, key, String.valueOf(0-value));
		onChanged();
	}

	private static void onChanged(){}
	
	/**
	 * Prints the stack trace instead of throwing, for callers that must not fail on a save.
	 */
	public static void saveSafely(){
		try {
			Statistics.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void save() throws IOException{
		// With statistics disabled nothing is written, not even values loaded earlier.
		if(!enabled) return;
		iniStore.save();
	}


	public static boolean init(){
		if(disabled) return false;

		// statistics.enabled defaults to "true" in the Settings defaults.
		enabled = Settings.getSettingAsBoolean(Settings.statisticsEnabled);

		try {
			load();
			return true;
		} catch (Exception e) {
			return false;
		}
	}


}
