package de.elrovik.backupdrive;

import java.awt.GraphicsEnvironment;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.util.Locale;

public class SystemInfo2 {

	

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt ends the sleep early, and the exception is only printed, so callers
			// cannot tell a cut-short sleep from a full one.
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
		// Comes from the java.version property. Newer runtimes report values such as "11.0.2"
		// rather than "1.8".
		return System.getProperty("java.version");
	}

	/** Gibt den Betriebssystemnamen zurück, wie zum Beispiel "Windows 7" */
	public static String getOsName(){
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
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
	public static String getHostName2(){
		try{
			// Returns null when the local host name cannot be resolved.
			return InetAddress.getLocalHost().getHostName();
		}catch(Exception ex){
			return null;
		}
	}

	public static String getLocaleLanguageTag(){
		// A BCP 47 tag of the default locale, for example "de-DE".
		return Locale.getDefault().toLanguageTag();
	}

	public static int getAvailableProcessors(){
		return Runtime.getRuntime().availableProcessors();
	}
	
	public static long getMaxMemory(){
		// The JVM heap limit. It is Long.MAX_VALUE when the JVM has no limit.
		return Runtime.getRuntime().maxMemory();
	}
	
	public static long getFreeMemory(){
		return Runtime.getRuntime().freeMemory();
	}
	
	public static long getTotalMemory(){
		// Heap currently reserved by the JVM. It can grow up to getMaxMemory().
		return Runtime.getRuntime().totalMemory();
	}
	
	public static long getUsedMemoryMb(){
		final long used = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
        // Integer division cuts off the remainder: 268435456 bytes gives 256, and 1 MB minus one
        // byte gives 0.
        return (used / (1024 * 1024));  // Byte in MB umrechnen
	}
	
	public static boolean isGuiAvailable(){
		// False in a headless JVM, where the tray and windows cannot be shown.
		return !GraphicsEnvironment.isHeadless();
	}

}
