/*
 * Checks AESEncryptor's seed-based round trip, and that its output is randomised rather than a
 * fixed per-block mapping.
 */
package cn.renmeto.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESEncryptorTest {
    @Test
    public void decryptGivesTheTextBackOnlyWithTheSameSeed() throws Exception {
        String text = "生活不止眼前的苟且, poetry & 远方";
        String encrypted = AESEncryptor.encrypt("seed-1", text);
        // The output must be uppercase hex in groups of 32 digits, one 16-byte AES block each.
        assertTrue(encrypted, encrypted.matches("([0-9A-F]{32})+"));
        assertEquals(text, AESEncryptor.decrypt("seed-1", encrypted));

        String other;
        try {
            // A wrong seed may either throw or yield other text, and either outcome passes.
            other = AESEncryptor.decrypt("seed-2", encrypted);
        } catch (GeneralSecurityException e) {
            other = null;
        }
        assertNotEquals(text, other);
    }

    @Test
    public void equalTextsAndBlocksGiveNoEqualCipherText() throws Exception {
        // The text is two identical 16-byte halves, so equal cipher blocks for them would show
        // deterministic per-block encryption.
        String text = "0123456789abcdef0123456789abcdef";
        String once = AESEncryptor.encrypt("seed-1", text);
        assertNotEquals(once, AESEncryptor.encrypt("seed-1", text));
        // The last 96 digits are the last three blocks, and the first two of those are compared.
        String blocks = once.substring(once.length() - 96);
        assertNotEquals(blocks.substring(0, 32), blocks.substring(32, 64));
        assertEquals(text, AESEncryptor.decrypt("seed-1", once));
    }
}
