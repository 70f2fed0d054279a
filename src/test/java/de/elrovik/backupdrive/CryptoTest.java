/*
 * Encrypts a text holding quotes, colons, an equals sign and a non-ASCII letter with each key the
 * program uses. For each key it checks that the ciphertext has no colon or line break, that the
 * same key restores the text exactly, and that a key one character longer does not.
 */
package de.elrovik.backupdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CryptoTest {

	@BeforeAll
	static void install() throws Exception {
		TestInstall.create();
	}

	@Test
	void textEncryptedWithEachKeyOfTheProgramDecryptsOnlyWithThatKey() {
		String text = "{\"hostPort\":\"host:21\",\"password\":\"p:w=ö\"}";
		// the job key (15 characters), the system info key (16), the settings key and the record key
		String[] keys = { HardwareId.getHardwareId().substring(0, 7) + "n9nb8q4r", "CHANGE_ME_16CHAR",
				Settings.secretKey, BackupRecord.encryptionKey };
		for (String key : keys) {
			String encrypted = Crypto.encrypt(text, key);
			assertFalse(encrypted.contains(":") || encrypted.contains("\n"), encrypted);
			assertEquals(text, Crypto.decrypt(encrypted, key));
			String other;
			// A wrong key may either throw IllegalStateException or decrypt to other text. Both
			// count as a pass, since null also differs from the text.
			try {
				other = Crypto.decrypt(encrypted, key + "x");
			} catch (IllegalStateException e) {
				other = null;
			}
			assertNotEquals(text, other);
		}
	}
}
