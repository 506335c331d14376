/*
 * Decrypts hex-encoded AES-CBC text with a fixed IV and a key derived by PBKDF2 from a key string,
 * then trims trailing spaces. getInstance lazily creates one shared instance, and every call to it
 * returns that instance.
 */
package app.core;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypting counterpart of AesEncryptor: the cipher text is lowercase hex, the key is derived from
 * the key string with PBKDF2, and the spaces AesEncryptor appends are stripped.
 */
public class CryptoHelper {
    private static CryptoHelper instance;
    public final IvParameterSpec iv = new IvParameterSpec("dfbs#retyu987654".getBytes());

    public static synchronized CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    public String decrypt(String cipherText, String keyStr) throws Exception {
        if (cipherText == null || cipherText.length() == 0) {
            throw new Exception("Empty string");
        }
        // The salt, the 1000 iterations and the 128-bit length are fixed, so the same key string
        // always gives the same AES-128 key. Changing any of them stops existing cipher text from
        // decrypting.
        PBEKeySpec spec = new PBEKeySpec(keyStr.toCharArray(), new byte[16], 1000, 128);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), iv);
        // Each pair of hex digits becomes one byte, so "0aff" gives 0x0a and 0xff. An odd trailing
        // digit is dropped by the integer division, and a non-hex pair throws
        // NumberFormatException.
        byte[] data = new byte[cipherText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        String text = new String(cipher.doFinal(data));
        int end = text.length();
        // Only trailing spaces are removed, and text made only of spaces comes back as "".
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        return text.substring(0, end);
    }
}
