/*
 * Field initialisers run before the constructor body, so every field except the run path is set
 * from the static getters first. The run path is then filled in, or left null when the code
 * location is not a valid URI. BackupDrive uses getOsName and isGuiAvailable for its platform
 * check. toEncryptedUrlParam works from the same JSON that toJson returns.
 */
package de.elrovik.backupdrive;

import java.awt.GraphicsEnvironment;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Snapshot of program, user, Java and OS details, taken when the instance is created and meant to
 * be serialised to JSON. The static methods read the single details.
 */
public class SystemInfo {

	public String programm_version = BackupDrive.VERSION;
	public String programm_runpath = null;

	public String user_name = getUserName();
	public String user_language = getUserLanguage();
	public String user_timezone = getUserTimezone();
	public String user_country = getUserCountry();
	public String hardware_id = HardwareId.getHardwareId();

	public String java_version = getJavaVersion();
	public String java_vendor = getJavaVendor();
	public String os_name = getOsName();
	public String os_version = getOsVersion();
	public String os_arch = getOsArch();
	public int available_processors = getAvailableProcessors();
	public boolean graphical_ui = isGuiAvailable();

	public SystemInfo() {
		try {
			programm_runpath = BackupDrive.getAppPath().toString();
		} catch (URISyntaxException e) {
			programm_runpath = null;
		}
	}

	public String toJson() {
		return JsonUtil.toJson(this);
	}

	/**
	 * The JSON is encrypted with Crypto and a fixed key, then URL-encoded so it can be placed in a
	 * query parameter. Every Java platform must support UTF-8, so the catch is not expected to
	 * run; if it did, the unencoded ciphertext would be returned.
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

	/**
	 * Returns early when interrupted, printing only the message; Thread.sleep clears the interrupt
	 * status when it throws, so callers cannot see the interruption afterwards.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			System.err.println(e.getMessage());
		}
	}

	/** Gibt den Java-Vendor zurück
	 * 
	 * @return
	 */
	public static String getJavaVendor(){
		return System.getProperty("java.vendor");
	}

	/** Gibt die Java-Version zurück, beispielsweise 1.8 */
	public static String getJavaVersion(){
		return System.getProperty("java.version");
	}

	/** Gibt den Betriebssystemnamen zurück, wie zum Beispiel "Windows 7" */
	public static String getOsName(){
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		// BackupDrive.checkPlatform only tests whether this name contains "Windows".
		return os.getName();
	}

	/** Gibt die Betriebssystem-Version zurück, wie zum Beispiel "6.1" */
	public static String getOsVersion(){
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		return os.getVersion();
	}

	/** Gibt die Architektur zurück, wie zum Beispiel "x86" */
	public static String getOsArch(){
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		return os.getArch();
	}

	public static String getUserName(){
		return System.getProperty("user.name");
	}
	
	public static String getUserLanguage(){
		return System.getProperty("user.language");
	}
	
	public static String getUserHome(){
		return System.getProperty("user.home");
	}
	
	public static String getUserTimezone(){
		return System.getProperty("user.timezone");
	}
	
	public static String getUserCountry(){
		return System.getProperty("user.country");
	}
	
	public static String getUserDir(){
		return System.getProperty("user.dir");
	}

	/** Gibt den Hostnamen zurück, oder null bei einem Fehler */
	public static String getHostName(){
		try{
			return InetAddress.getLocalHost().getHostName();
		}catch(Exception ex){
			return null;
		}
	}

	public static String getLocaleLanguageTag(){
		return Locale.getDefault().toLanguageTag();
	}

	public static int getAvailableProcessors(){
		return Runtime.getRuntime().availableProcessors();
	}
	
	public static long getMaxMemory(){
		return Runtime.getRuntime().maxMemory();
	}
	
	public static long getFreeMemory(){
		return Runtime.getRuntime().freeMemory();
	}
	
	public static long getTotalMemory(){
		return Runtime.getRuntime().totalMemory();
	}
	
	/**
	 * Used memory is the JVM's total minus free heap, divided by 1048576 with integer division:
	 * 157286400 bytes give 150, and anything under 1048576 bytes gives 0.
	 */
	public static long getUsedMemoryMb(){
		final long used = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
        return (used / (1024 * 1024));  // Byte in MB umrechnen
	}
	
	/**
	 * True unless Java runs headless; checkPlatform uses it to choose between a dialog and a
	 * stderr message.
	 */
	public static boolean isGuiAvailable(){
		return !GraphicsEnvironment.isHeadless();
	}

}
