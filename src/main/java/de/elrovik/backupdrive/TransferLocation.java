/*
 * Turns a stored transfer mode plus JSON text into the matching settings object, which is itself a
 * TransferLocation.
 */
package de.elrovik.backupdrive;

import java.util.regex.Pattern;

public interface TransferLocation {
	
	TransferMode getMode();
	
	String toString();
	
	
	public static TransferLocation createLocation(TransferMode mode, String data) {
		 switch(mode) {
		 	case FTP:
		 		return (FtpSettings) JsonUtil.fromJson(data, FtpSettings.class);
		 	case LOCAL:
		 		return (LocalSettings) JsonUtil.fromJson(data, LocalSettings.class);
		 	default:
		 		return null;
		 }
	}
	
	
	@Deprecated
	public static TransferLocation parseLocation(String JSONData) {
		
		// The text is split once at the first colon, so "FTP:{...}" gives mode FTP and keeps any
		// colons inside the JSON. An unknown mode name makes valueOf throw
		// IllegalArgumentException.
		if(JSONData.contains(":")) {
			String first = JSONData.split(Pattern.quote(":"), 2)[0];
			String second = JSONData.split(Pattern.quote(":"), 2)[1];
			
			System.out.println("JSON: " + JSONData + ":::" + second);
			
			TransferMode mode = TransferMode.valueOf(first);
			switch(mode) {
			 	case FTP:
			 		return (FtpSettings) JsonUtil.fromJson(second, FtpSettings.class);
			 	case LOCAL:
			 		return (LocalSettings) JsonUtil.fromJson(second, LocalSettings.class);
			 	default:
			 		return null;
			}
		} else {
			return null;
		}
	}
}
