/*
 * Encrypts one downloaded media file on a background thread and records its key. The constructor
 * builds a random 15-character key, makes sure the videos folder exists and starts an EncryptTask
 * at once, so creating the object is what triggers the work. The task reads the whole input and
 * writes AES ciphertext to outputPath, then deletes the input. It then encrypts the key with the
 * given secret and stores its hex form against fileId in AppDatabase.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MediaEncryptor {
    public final String fileId;
    public final Context context;
    public final String key;
    public String inputPath, outputPath;
    public final String secret;
    public File inputFile;

    public MediaEncryptor(Context context, String fileId, String inputPath, String outputPath, String secret) {
        this.context = context;
        this.outputPath = outputPath;
        this.inputPath = inputPath;
        this.secret= secret;
        this.fileId= fileId;

        // random 15-character key for this file
        Random generator = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder(15);
        char tempChar;
        // The alphabet has 36 symbols, so the key has 36^15 possible values.
        String chars = "0123456789qwertyuiopasdfghjklzxcvbnm";

        for (int i = 0; i < 15; i++){
            tempChar = chars.charAt(generator.nextInt(chars.length()));
            randomStringBuilder.append(tempChar);
        }
        key = randomStringBuilder.toString();
        File dir = new File(context.getExternalFilesDir("Media") + "/Downloads/Videos/");

        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders; its result is not checked.
            dir.mkdirs();
        }

        // AsyncTask.execute must be called on the main thread, so this constructor must be too;
        // each instance runs its task once.
        new EncryptTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class EncryptTask extends AsyncTask<Void, Void, Void> {
        public File outputFile = null;

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        public Void doInBackground(Void... voids) {
            try {
                outputFile = new File(outputPath);
                // An existing output is taken as already done: the task writes nothing, deletes
                // nothing and stores no key, and the key built in the constructor is dropped.
                if (!outputFile.exists()) {
                    try {
                        inputFile = new File(inputPath);

                        // Opening this stream creates or truncates the output file before any
                        // encryption happens, which is why the failure path below deletes it.
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile));
                        // The whole file is held in memory. A null result makes doFinal throw,
                        // which sends control to the catch below.
                        byte[] input = readFile(inputFile);
                        // The passphrase is the random key plus a fixed suffix. Whoever decrypts
                        // must rebuild it, the salt, the iteration count and the IV in exactly the
                        // same way.
                        String f_AESK = key+"KEY_SUFFIX_PLACEHOLDER";

                        byte[] salt = new byte[16];
                        // PBKDF2 with 1000 iterations and a 128-bit output yields a 16-byte key,
                        // so the cipher runs as AES-128.
                        PBEKeySpec pbeKeySpec = new PBEKeySpec(f_AESK.toCharArray(), salt, 1000, 128);
                        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                        byte[] keyBytes = factory.generateSecret(pbeKeySpec).getEncoded();
                        SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
                        // CFB needs no padding, so the ciphertext is exactly as long as the input;
                        // for example, 10,485,760 bytes go in and the same number come out.
                        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
                        byte[] ivByte = new byte[16];
                        IvParameterSpec ivParamSpec = new IvParameterSpec(ivByte);
                        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivParamSpec);
                        byte[] ciphertext = cipher.doFinal(input);
                        bos.write(ciphertext);

                        bos.flush();
                        bos.close();
                        Log.e("mymessage","success");

                    } catch (Exception mye) {
                        mye.printStackTrace();
                        Log.e("myerror",""+mye.toString());
                        // Nothing usable was written: drop the partial output so a later run encrypts again, and keep
                        // the downloaded file with no key stored.
                        outputFile.delete();
                        return null;
                    }

                    try {
                        Log.e("encryptposterror",fileId);
                        // The input is removed only after the ciphertext has been written and
                        // closed.
                        inputFile.delete();

                        AesEncryptor enc = new AesEncryptor(secret);
                        byte[] encryptedKey = enc.encrypt(key);

                        // lowercase hex, two digits per byte
                        String encryptedKeyHex;
                        if (encryptedKey == null) {
                            encryptedKeyHex = null;
                        } else {
                            encryptedKeyHex = "";
                            // Each byte becomes two digits: -16 masks to 240 and gives f0, and 10
                            // gives a, which the padding zero turns into 0a.
                            for (byte b : encryptedKey) {
                                int value = b & 0xff;
                                if (value < 16) {
                                    encryptedKeyHex += "0";
                                }
                                encryptedKeyHex += Integer.toHexString(value);
                            }
                        }
                        AppDatabase db = new AppDatabase(context);
                        // The hex key is stored against fileId. A failure in this block is only
                        // logged, and the output file is kept.
                        db.updateVideoKey(encryptedKeyHex, fileId);
                        Log.e("encryptposterror",""+encryptedKeyHex+fileId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("encryptposterror",""+e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Encrypt Task","Encrypt Error Exception "+e.toString());
            }
            return null;
        }

        // returns null when the file is missing or cannot be read
        private byte[] readFile(File file) {
            if (!file.exists()) {
                return null;
            }
            byte[] buffer;
            FileInputStream ios = null;
            try {
                ios = new FileInputStream(file);
                int length = (int) file.length();
                buffer = new byte[length];
                int offset = 0;
                int read;
                // A single read may return fewer bytes than asked for, so offset advances until
                // the buffer is full or the stream ends.
                while ((read = ios.read(buffer, offset, length - offset)) > 0) {
                    offset += read;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The stream is closed on every path, including the error return.
                try {
                    if (ios != null)
                        ios.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return buffer;
        }

    }
}
