package de.elrovik.backupdrive;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.URLEncoder;

/** Diese Klasse repräsentiert einen Crashreport. Dort wird die Exception und weitere Systeminformationen gespeichert */
public class CrashReport {

	public Exception exception;
	public long timestamp;

	/** Erstellt einen neuen Crashreport
	 * 
	 * @param exception
	 */
	public CrashReport(Exception exception) {
		this.exception = exception;
		// Taken when the report is created, so the stored file name and the Timestamp line keep
		// the crash time even if they are built later.
		this.timestamp = System.currentTimeMillis();
	}

	/** Wandelt den Stack-Trace einer Exception in einen String um
	 * 
	 * @param throwable
	 * @return
	 */
	private String stackTraceToString(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

	/** Generiert aus den Informationen den Crashreport. 
	 * 
	 * @return
	 */
	public String buildReport(){
		String nl = System.lineSeparator();
		String report = "------------ BackupDrive-CrashReport ------------";
		report+=nl+nl;
		report+="Timestamp: "+timestamp+nl;
		// Formatted from the current time when the report is built, not from timestamp, so it can
		// differ from the Timestamp line.
		report+="Time: "+TimeUtil.formatCurrent("yyyy-MM-dd hh:mm:ss")+nl;
		report+=nl;
		report+="--- System-Info ---"+nl;
		report+="BackupDrive Version: "+BackupDrive.VERSION+nl;
		// JVM uptime in milliseconds, so it shows how long the program ran before the crash.
		report+="BackupDrive Uptime: "+ManagementFactory.getRuntimeMXBean().getUptime()+" ms"+nl;
		report+="Java Version: "+SystemInfo.getJavaVersion()+", "+SystemInfo.getJavaVendor()+nl;
		report+="Java Home: "+System.getProperty("java.home")+nl;
		report+="Operating System: "+SystemInfo.getOsName()+" ("+SystemInfo.getOsArch()+") version "+SystemInfo.getOsVersion()+nl;
		report+="Memory: "+SystemInfo.getUsedMemoryMb()*1024*1024+"("+ByteFormat.format(SystemInfo.getUsedMemoryMb()*1024*1024, true, true, 2) +") / "+SystemInfo.getTotalMemory()+"("+ByteFormat.format(SystemInfo.getTotalMemory(), true, true, 2) +") up to "+SystemInfo.getMaxMemory()+"("+ByteFormat.format(SystemInfo.getMaxMemory(), true, true, 2) +")"+nl;
		report+="AvailableProcessors: "+SystemInfo.getAvailableProcessors()+nl;
		report+="OsLanguage: "+SystemInfo.getUserLanguage()+nl;
		report+="GraphicalUI: "+SystemInfo.isGuiAvailable()+nl;
		report+=nl;
		report+="--- Exception ---"+nl;
		// printStackTrace also writes the chain of causes.
		report+=stackTraceToString(exception)+nl;
		report+="-------------------------------------------------";
		return report;
	}

	/** Speichert einen Crashreport im crashreports-Verzeichnis
	 * 
	 * @throws IOException 
	 */
	public void saveToFile() throws IOException{
		File dir = new File(BackupDrive.installDir+File.separator+"crashreports");
		File file = new File(dir+File.separator+"crashreport_"+TimeUtil.fileTimestamp(timestamp)+".txt");
		// The directory is created only when missing. If mkdirs fails, the method throws before
		// the crash is counted or anything is written.
		if(!dir.exists()) if(!dir.mkdirs()) throw new IOException("Creating directory failed: "+dir);
		// The crash is counted before the report file is written, so it is counted even if writing
		// the file fails.
		Statistics.addInt("Crashreport", "crashed_count", 1);
		Statistics.saveSafely();
		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(buildReport());
		bw.close();
		fw.close();
	}

	/** Sendet den Crashreport an den Server
	 * @throws Exception */
	public void sendReport() throws Exception{
		System.out.println("Send crashreport to examplesoft");
		// Line separators become "\n" so the server gets the same text on every OS; the report is
		// URL-encoded as the form needs ("&", "+" or "%" in it). The hid is null if
		// HardwareId.load() has not read a key.
		HttpHelper.postRequest("http://service.examplesoft.example/BackupDrive/crashreport.php", "crashreport="+URLEncoder.encode(buildReport().replace(System.lineSeparator(), "\n"), "UTF-8")+"&hid="+HardwareId.getHardwareId());
		System.out.println("Compleated.");
	}
}
