/*
 * Checks that IniFile saves and reloads values, section comments and missing keys. It also checks
 * how load treats lines before any section, comment lines, empty values, values containing equals
 * signs and lines without a separator.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class IniFileTest {

	@Test
	void savedValuesLoadBack() throws Exception {
		File file = File.createTempFile("ini", ".ini");
		IniFile ini = new IniFile(file);
		// A value with a colon, plus, slash and equals signs must survive a save and a load
		// unchanged.
		ini.setValue("Transmission", "TransmissionData", "FTP:a+b/c==");
		ini.setValue("General", "Name", "");
		// Setting Name again replaces the empty value, so only "Daily" is read back.
		ini.setValue("General", "Name", "Daily");
		ini.getSection("General").addComment("made by a test");
		ini.save();

		IniFile loaded = new IniFile(file);
		loaded.load();
		assertEquals("FTP:a+b/c==", loaded.getValue("Transmission", "TransmissionData"));
		assertEquals("Daily", loaded.getValue("General", "Name"));
		assertArrayEquals(new String[] { "made by a test" }, loaded.getSection("General").getComments());
		assertNull(loaded.getValue("General", "Missing"));
		assertNull(loaded.getValue("Missing", "Name"));
	}

	@Test
	void loadSkipsLinesOutsideSectionsAndKeepsEmptyValues() throws Exception {
		File file = File.createTempFile("ini", ".ini");
		// Walkthrough: "Outside=1" comes before any section and is dropped, the ";comment" line is
		// not a key, "Repeat=" keeps an empty value, "Next=1=2" splits at the first equals sign,
		// and "no separator" is ignored. That leaves 2 values in Time.
		Files.write(file.toPath(), "Outside=1\n[Time]\n;comment=no key\nRepeat=\nNext=1=2\nno separator\n".getBytes());
		IniFile ini = new IniFile(file);
		ini.load();
		assertNull(ini.getValue("Time", "Outside"));
		assertNull(ini.getValue("Time", ";comment"));
		assertEquals("", ini.getValue("Time", "Repeat"));
		assertEquals("1=2", ini.getValue("Time", "Next"));
		assertEquals(2, ini.getSection("Time").values.size());
	}
}
