/*
 * Turns a password string into a 128-bit AES key and encrypts text with it in CBC mode. The
 * constructor derives the key with PBKDF2-HMAC-SHA1 (1000 iterations) and looks up the cipher.
 * encrypt then space-pads the text and encrypts it. If derivation or lookup fails, the constructor
 * only prints the stack trace and leaves key or cipher null, so encrypt later fails with a wrapped
 * exception.
 */
package app.core;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    public SecretKeySpec key;
    public final IvParameterSpec iv;
    public Cipher cipher;

    public AesEncryptor(String keyStr) {
        String IV = "dfbs#retyu987654";
        iv = new IvParameterSpec(IV.getBytes());
        try {
            byte[] saltBytes = new byte[16];
            PBEKeySpec spec = new PBEKeySpec(keyStr.toCharArray(), saltBytes, 1000, 128);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytes = factory.generateSecret(spec).getEncoded();

            key = new SecretKeySpec(keyBytes, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(String text) throws Exception {
        // Null or empty text is rejected before the cipher is touched.
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            // Appends 1 to 16 spaces so the text length becomes a multiple of 16
            int padding = 16 - (text.length() % 16);
            StringBuilder msg = new StringBuilder(text);
            for (int pad = 0; pad < padding; pad++) {
                msg.append(" ");
            }
            // The padded text is already a whole number of blocks, so PKCS5 still adds a full
            // block. For example, 20 one-byte characters get 12 spaces to reach 32 bytes and come
            // out as 48.
            return cipher.doFinal(msg.toString().getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }
}
