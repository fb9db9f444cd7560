package com.android.reptime.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of card numbers sent to the MySQL main-office database.
 */
public class EncryptionUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /** 128-bit key shared with the main office. */
    private static final byte[] KEY = "RepTimeCardKey16".getBytes(Charset.forName("UTF-8"));

    /**
     * Returns Base64 of a random 16-byte IV followed by the AES/CBC ciphertext of the text.
     */
    public static String encryptString(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
