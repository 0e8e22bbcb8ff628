/*
 * Turns a password into an AES key, encrypts and decrypts byte arrays with it, and picks unused
 * file names in the vault folder. encodeFile writes a fresh random IV before the ciphertext and
 * decodeFile reads it back from the same place, so decodeFile expects exactly what encodeFile
 * produced under the same key.
 */
package com.pridanor.appslock.encryption;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/* The vault's encryption: AES/CBC with a random IV in front of the data, keyed by a digest of a password. */
public class Encrypt {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static byte[] convertFileToByteArray(File f) {
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                // The buffer is sized from the file's length and filled in a loop, since read may
                // return fewer bytes than asked; any IOException yields null.
                byte[] data = new byte[(int) f.length()];
                int off = 0, n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                    off += n;
                }
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A SHA-256 digest is 32 bytes, so any password gives an AES-256 key.
     */
    public static byte[] generateKey(String password) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
    }

    public static byte[] encodeFile(byte[] key, byte[] fileData) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(fileData);
        // Output is the IV then the ciphertext: 100 bytes of input pad to 112, giving 128 bytes in
        // all.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return out;
    }

    public static byte[] decodeFile(byte[] key, byte[] fileData) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        // Input shorter than the 16-byte IV makes this throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(fileData, 0, IV_LENGTH));
        return cipher.doFinal(fileData, IV_LENGTH, fileData.length - IV_LENGTH);
    }

    /* A new file in the vault's folder, Pictures/AppslockEncryption/. */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "AppslockEncryption");
        dir.mkdirs();
        long stamp = System.currentTimeMillis();
        File file;
        // On a name clash the millisecond stamp is bumped until the name is free.
        while ((file = new File(dir, "IMG_" + stamp)).exists()) {
            stamp++;
        }
        return file;
    }
}
