package util.crypto;

import android.util.Base64;

import app.core.AesEncryptor;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypts a short value for the device-info requests: AES as in AesEncryptor, then Base64.
 */
public class Encryptor {

    public static String encrypt(String plain) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] encrypted;
        try {
            encrypted = new AesEncryptor("<encryption-secret>").encrypt(plain);
        } catch (Exception e) {
            throw new NoSuchAlgorithmException(e.getMessage(), e);
        }
        return new String(Base64.encode(encrypted, Base64.NO_WRAP), "UTF-8");
    }
}
