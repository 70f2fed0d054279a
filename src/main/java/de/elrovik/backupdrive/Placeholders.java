/*
 * Substitutes "{name}" markers in text with current values such as time fields, host, user,
 * operating system and Java details. Each table row holds a translated label, the marker and its
 * value. replacePlaceholders rebuilds the main table on every call so that time values are fresh,
 * then replaces each marker in table order. notificationPlaceholders pairs notification markers
 * with fixed values; neither replacePlaceholders nor containsPlaceholder reads it.
 */
package de.elrovik.backupdrive;

public class Placeholders {
	
	/**
	 * Filled when the class is first initialized, so until replacePlaceholders runs, the values
	 * reflect that moment; labels come from Messages.translate at the same point.
	 */
	public static String[][] placeholders = new String[][] {		//["TranslatedName", "{identifier}", "Value"]
			new String[] {
					Messages.translate("time.year"), "{year}", TimeUtil.formatCurrent("yyyy")
			},
			new String[] {
					Messages.translate("time.month"), "{month}", TimeUtil.formatCurrent("MM")
			},
			new String[] {
					Messages.translate("time.day"), "{day}", TimeUtil.formatCurrent("dd")
			},
			new String[] {
					Messages.translate("time.hour"), "{hour}", TimeUtil.formatCurrent("HH")
			},
			new String[] {
					Messages.translate("time.minute"), "{minute}", TimeUtil.formatCurrent("mm")
			},
			new String[] {
					Messages.translate("time.second"), "{second}", TimeUtil.formatCurrent("ss")
			},
			new String[] {
					Messages.translate("variable.timeinmillis"), "{time_in_millis}", String.valueOf(System.currentTimeMillis())
			},
			new String[] {
					Messages.translate("variable.timestamp"), "{timestamp}", TimeUtil.currentFileTimestamp()
			},
			new String[] {
					Messages.translate("variable.computername"), "{computer_name}", SystemInfo.getHostName()
			},
			new String[] {
					Messages.translate("variable.javavendor"), "{java_vendor}", SystemInfo.getJavaVendor()
			},
			new String[] {
					Messages.translate("variable.javaversion"), "{java_version}", SystemInfo.getJavaVersion()
			},
			new String[] {
					Messages.translate("variable.osarch"), "{os_arch}", SystemInfo.getOsArch()
			},
			new String[] {
					Messages.translate("variable.osname"), "{os_name}", SystemInfo.getOsName()
			},
			new String[] {
					Messages.translate("variable.osversion"), "{os_version}", SystemInfo.getOsVersion()
			},
			new String[] {
					Messages.translate("variable.username"), "{user_name}", SystemInfo.getUserName()
			},
			new String[] {
					Messages.translate("variable.userlanguage"), "{user_language}", SystemInfo.getUserLanguage()
			},
			new String[] {
					Messages.translate("variable.userhome"), "{user_home}", SystemInfo.getUserHome()
			},
			new String[] {
					Messages.translate("variable.version"), "{version}", BackupDrive.VERSION
			}
	};
	
	/**
	 * Values here are fixed literals, except the target path timestamp and the start and end
	 * times, which are computed once at class initialization; 1920000 ms is 32 minutes, and 4 GiB
	 * of 32 GiB matches 25 %.
	 */
	public static String[][] notificationPlaceholders = new String[][] {
			new String[] {
					Messages.translate("variable.backupnotification.status"),
					"{status}", TransferStatus.FAILED.getLocalizedName()
			},
			new String[] {
					Messages.translate("variable.backupnotification.jobname"),
					"{job_name}", "MyBackupJob"
			},
			new String[] {
					Messages.translate("variable.backupnotification.transmissionmode"),
					"{transm_mode}", "FTP"
			},
			new String[] {
					Messages.translate("variable.backupnotification.targetdirectory"),
					"{target_dir}", "/Backup/"+TimeUtil.currentFileTimestamp()+"/"
			},
			new String[] {
					Messages.translate("variable.backupnotification.sizetransferred"),
					"{size_transf}", "4 GiB"
			},
			new String[] {
					Messages.translate("variable.backupnotification.sizesource"),
					"{size_source}", "32 GiB"
			},
			new String[] {
					Messages.translate("variable.backupnotification.transferredpercent"),
					"{transf_perc}", "25 %"
			},
			new String[] {
					Messages.translate("variable.backupnotification.countdirectories"),
					"{count_dirs}", "53"
			},
			new String[] {
					Messages.translate("variable.backupnotification.countfiles"),
					"{count_files}", "681"
			},
			new String[] {
					Messages.translate("variable.backupnotification.counttransferreddirectories"),
					"{count_transf_dirs}", "19"
			},
			new String[] {
					Messages.translate("variable.backupnotification.counttransferredfiles"),
					"{count_transf_files}", "211"
			},
			new String[] {
					Messages.translate("variable.backupnotification.starttime"),
					"{starttime}", TimeUtil.formatDateTime(System.currentTimeMillis())
			},
			new String[] {
					Messages.translate("variable.backupnotification.endtime"),
					"{endtime}", TimeUtil.formatDateTime(System.currentTimeMillis()-1800000L)
			},
			new String[] {
					Messages.translate("variable.backupnotification.duration"),
					"{duration}", TimeUtil.formatDuration(1920000L)
			},
			new String[] {
					Messages.translate("variable.backupnotification.durationms"),
					"{duration_ms}", String.valueOf(1920000)
			}
	};
	
	public static String replacePlaceholders(String in) {
		// Rebuilding first means "{second}" and "{time_in_millis}" reflect this call rather than
		// class load; it also replaces the array that the public field refers to.
		initPlaceholders();
		// Markers are replaced in table order, so a value that itself contains a later marker,
		// such as a user home path holding "{version}", is replaced again.
		for (int i=0; i<placeholders.length; i++) {
			String placeholder = placeholders[i][1];
			String value = placeholders[i][2];
			in = replace(in, placeholder, value);
		}
		return in;
	}
	
	/**
	 * Public helper for a single marker; a null input or value fails inside String.replace.
	 */
	public static String replace(String in, String placeholder, String value) {
		// String.replace substitutes every occurrence literally, without regular expressions:
		// "{day}-{day}" has both markers replaced, and unknown markers stay as they are.
		return in.replace(placeholder, value);
	}
	
	public static boolean containsPlaceholder(String in) {
		// Scans every row without stopping early and reports true if any marker appears anywhere;
		// markers of notificationPlaceholders are not checked.
		boolean found = false;
		for (int i=0; i<placeholders.length; i++) {
			String placeholder = placeholders[i][1];
			// Matching is case-sensitive, so "{Year}" is not found.
			if (in.contains(placeholder)) {
				found = true;
			}
		}
		return found;
	}
	
	private static void initPlaceholders() {
		// These rows repeat the field initializer; both lists must stay identical because
		// containsPlaceholder reads whichever one is current.
		placeholders = new String[][] {		//["TranslatedName", "{identifier}", "Value"]
			new String[] {
					Messages.translate("time.year"), "{year}", TimeUtil.formatCurrent("yyyy")
			},
			new String[] {
					Messages.translate("time.month"), "{month}", TimeUtil.formatCurrent("MM")
			},
			new String[] {
					Messages.translate("time.day"), "{day}", TimeUtil.formatCurrent("dd")
			},
			new String[] {
					Messages.translate("time.hour"), "{hour}", TimeUtil.formatCurrent("HH")
			},
			new String[] {
					Messages.translate("time.minute"), "{minute}", TimeUtil.formatCurrent("mm")
			},
			new String[] {
					Messages.translate("time.second"), "{second}", TimeUtil.formatCurrent("ss")
			},
			new String[] {
					Messages.translate("variable.timeinmillis"), "{time_in_millis}", String.valueOf(System.currentTimeMillis())
			},
			new String[] {
					Messages.translate("variable.timestamp"), "{timestamp}", TimeUtil.currentFileTimestamp()
			},
			new String[] {
					Messages.translate("variable.computername"), "{computer_name}", SystemInfo.getHostName()
			},
			new String[] {
					Messages.translate("variable.javavendor"), "{java_vendor}", SystemInfo.getJavaVendor()
			},
			new String[] {
					Messages.translate("variable.javaversion"), "{java_version}", SystemInfo.getJavaVersion()
			},
			new String[] {
					Messages.translate("variable.osarch"), "{os_arch}", SystemInfo.getOsArch()
			},
			new String[] {
					Messages.translate("variable.osname"), "{os_name}", SystemInfo.getOsName()
			},
			new String[] {
					Messages.translate("variable.osversion"), "{os_version}", SystemInfo.getOsVersion()
			},
			new String[] {
					Messages.translate("variable.username"), "{user_name}", SystemInfo.getUserName()
			},
			new String[] {
					Messages.translate("variable.userlanguage"), "{user_language}", SystemInfo.getUserLanguage()
			},
			new String[] {
					Messages.translate("variable.userhome"), "{user_home}", SystemInfo.getUserHome()
			},
			new String[] {
					Messages.translate("variable.version"), "{version}", BackupDrive.VERSION
			}
	};
	}
	
}
