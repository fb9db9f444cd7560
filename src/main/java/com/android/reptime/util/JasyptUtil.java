package com.android.reptime.util;

import android.util.Base64;

import org.jasypt.encryption.pbe.StandardPBEByteEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Jasypt password-based encryption shared with the main-office server. Keys and values of the
 * socket and REST payloads go through here.
 */
public class JasyptUtil {
    /** The password and algorithm the server decrypts with. */
    private static final String PASSWORD = "RepTimeSyncKey";
    private static final String ALGORITHM = "PBEWithMD5AndDES";

    private static final StandardPBEStringEncryptor STRING_ENCRYPTOR = new StandardPBEStringEncryptor();
    private static final StandardPBEByteEncryptor BYTE_ENCRYPTOR = new StandardPBEByteEncryptor();

    static {
        STRING_ENCRYPTOR.setPassword(PASSWORD);
        STRING_ENCRYPTOR.setAlgorithm(ALGORITHM);
        BYTE_ENCRYPTOR.setPassword(PASSWORD);
        BYTE_ENCRYPTOR.setAlgorithm(ALGORITHM);
    }

    /**
     * Returns the Base64 ciphertext of the text, or null for null.
     */
    public static String encryptString(String text) {
        return STRING_ENCRYPTOR.encrypt(text);
    }

    /**
     * Reverses encryptString.
     */
    public static String decryptString(String encrypted) {
        return STRING_ENCRYPTOR.decrypt(encrypted);
    }

    /**
     * Encrypts the decimal text of the number.
     */
    public static String encrypt(int value) {
        return encryptString(String.valueOf(value));
    }

    /**
     * Encrypts raw bytes (e.g. a signature PNG) and returns the ciphertext as Base64, the same
     * form encryptString gives.
     */
    public static String encrypt(byte[] data) {
        return Base64.encodeToString(BYTE_ENCRYPTOR.encrypt(data), Base64.NO_WRAP);
    }
}
