/*
 * Creates a 64-character random key file in the app data directory on the first load and keeps
 * that file's first line in memory as the hardware id. getHardwareId returns null until load has
 * read a line.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Scanner;

public class HardwareId {

	private static final File hidKeyFile = new File(BackupDrive.appDataDir+File.separator+"hid.key");
	private static String hid = null;

	public static void load() throws IOException{
		if(!hidKeyFile.exists()){
			File parent = hidKeyFile.getParentFile();
			if(!parent.exists()) parent.mkdirs();

			FileWriter fw = new FileWriter(hidKeyFile);
			fw.write(generateKey());
			fw.flush(); 
			fw.close();
			hidKeyFile.setReadable(true);
			hidKeyFile.setWritable(false);
			hidKeyFile.setExecutable(false);
		}

		Scanner s = new Scanner(hidKeyFile);
		// An empty key file leaves hid null.
		if(s.hasNextLine()) hid = s.nextLine();
		s.close();

	}

	private static String generateKey(){
		String characters = "1234567890abcdefghijklmnopqrstuvwxyz";
		int length = 64; /* Länge des Keys */
		SecureRandom random = new SecureRandom();
		String key = "";
		for(int i=0; i<length;i++){
			// Each character is drawn from the 36 letters and digits with SecureRandom.
			key+=characters.charAt(random.nextInt(characters.length()));
		}
		return key;
	} 

	public static String getHardwareId(){
		return hid;
	}

}
