package de.elrovik.backupdrive;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Snapshot of program, user, Java and OS details, taken when the instance is created and meant to
 * be serialised to JSON.
 */
public class SystemInfo {

	public String programm_version = BackupDrive.VERSION;
	public String programm_runpath = null;

	public String user_name = SystemInfo2.getUserName();
	public String user_language = SystemInfo2.getUserLanguage();
	public String user_timezone = SystemInfo2.getUserTimezone();
	public String user_country = SystemInfo2.getUserCountry();
	public String hardware_id = HardwareId.getHardwareId();

	public String java_version = SystemInfo2.getJavaVersion();
	public String java_vendor = SystemInfo2.getJavaVendor();
	public String os_name = SystemInfo2.getOsName();
	public String os_version = SystemInfo2.getOsVersion();
	public String os_arch = SystemInfo2.getOsArch();
	public int available_processors = SystemInfo2.getAvailableProcessors();
	public boolean graphical_ui = SystemInfo2.isGuiAvailable();

	public SystemInfo() {
		try {
			// programm_runpath stays null if the code location can't be turned into a URI.
			programm_runpath = BackupDrive.getAppPath().toString();
		} catch (URISyntaxException e) {
			programm_runpath = null;
		}
	}

	public String toJson() {
		return JsonUtil.toJson(this);
	}

	/**
	 * Encrypts the JSON with the key below and URL-encodes the result for use as a query
	 * parameter. Every JVM supports UTF-8, so the catch is not reached in practice.
	 */
	public String toEncryptedUrlParam() {
		String key = "CHANGE_ME_16CHAR";
		String json = JsonUtil.toJson(this);
		String json_encrypted = Crypto.encrypt(json, key);
		try {
			json_encrypted = URLEncoder.encode(json_encrypted, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return json_encrypted;
	}

}
