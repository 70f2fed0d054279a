/*
 * Makes the app start at Windows login by writing a value under the current user's Run registry
 * key, or removes that value. It checks whether autostart is on by scanning the text of that key's
 * query output. setAutostart changes nothing unless the OS name contains "Windows".
 */
package de.elrovik.backupdrive;

import java.io.IOException;
import java.util.Scanner;

public class Autostart {
	
	public static final String RUN_KEY_PATH = "HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run";
	public static final String APP_VALUE_NAME = "BackupDrive";
	
	public static boolean setAutostart(boolean autostart, boolean hidden) throws Exception {
		if(SystemInfo.getOsName().contains("Windows")) {
			if(autostart == true) {
				// The stored command is the app path followed by " autostart", plus " nogui" when
				// hidden, e.g. "<path> autostart nogui".
				String hiddenparam = " autostart";
				if (hidden)
					hiddenparam += " nogui";
				RegistryUtil.setRegistryValue(RUN_KEY_PATH, APP_VALUE_NAME, BackupDrive.getAppPath().toString() + hiddenparam);
			} else {
				RegistryUtil.deleteRegistryValue(RUN_KEY_PATH, APP_VALUE_NAME);
			}
		}
		return false;
	}
	
	public static boolean isAutostartEnabled() throws IOException {
		String output = RegistryUtil.queryRegistry(RUN_KEY_PATH);
		boolean found = false;
		Scanner scanner = new Scanner(output);
		while(scanner.hasNextLine()) {
			String line = scanner.nextLine();
			// A line counts if it contains the value name anywhere, so one matching line in the
			// listing is enough.
			if(line.contains(APP_VALUE_NAME)) 
				found = true;
		}
		return found;
		
	}
}
