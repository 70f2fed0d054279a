/*
 * Writes a language file for the current system language and checks three things. It must be found
 * as the system language file, loading it must keep equals signs inside values, and a key with an
 * empty value must keep its existing text. At the end it deletes the file and reloads english.lng,
 * so later tests translate as before.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LanguageFileTest {

	@Test
	void entriesWithAnEmptyValueAreSkippedAndValuesKeepTheirEqualsSigns() throws Exception {
		File dir = new File(TestInstall.create(), "language");
		dir.mkdirs();
		File file = new File(dir, "testish.lng");
		Files.write(file.toPath(), ("gui.settings.autostart=\n"
				+ "language.name=Testish\n"
				+ "language.code=" + LanguageManager.getLocaleLanguage() + "_XX\n"
				+ "gui.main.settings=Settings = options\n").getBytes());

		// the first start picks the file of the system language, later starts the one in the settings
		assertEquals(file, LanguageManager.findSystemLanguageFile());
		Settings.setSetting(Settings.language, file.getName());
		assertTrue(LanguageManager.loadLanguage());
		assertEquals("Settings = options", Messages.translate("gui.main.settings"));
		// The empty entry was skipped, so the key keeps the text "Autostart" instead of becoming
		// empty.
		assertEquals("Autostart", Messages.translate("gui.settings.autostart"));

		file.delete();
		Settings.setSetting(Settings.language, "english.lng");
		LanguageManager.loadLanguage();
	}
}
