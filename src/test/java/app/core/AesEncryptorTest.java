/*
 * Checks that AesEncryptor pads its text with spaces before AES/CBC encryption under its own key
 * and IV, and that empty text throws.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.crypto.Cipher;

import org.junit.Test;

public class AesEncryptorTest {
    @Test
    public void encryptPadsWithSpacesAndDecryptsBack() throws Exception {
        AesEncryptor encryptor = new AesEncryptor("secret");
        byte[] sealed = encryptor.encrypt("hello");
        // "hello" is padded with spaces to 16 characters, and PKCS5 then adds a full 16-byte
        // block, giving 32 bytes.
        assertEquals(32, sealed.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, encryptor.key, encryptor.iv);
        assertEquals("hello           ", new String(cipher.doFinal(sealed)));
    }

    @Test
    public void emptyTextIsRefused() {
        assertThrows(Exception.class, () -> new AesEncryptor("secret").encrypt(""));
    }
}
