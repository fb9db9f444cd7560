package standin;

import org.jasypt.encryption.pbe.StandardPBEByteEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

import java.util.Base64;

/**
 * Stand-in for the main office servers' side of the Jasypt key they share with the app: the REST
 * order import and the socket service decrypt the keys and values the app sends and encrypt what
 * they answer with the same password and algorithm.
 */
public class MainOfficeKey {

    private static final String PASSWORD = "RepTimeSyncKey";
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final StandardPBEStringEncryptor TEXT = new StandardPBEStringEncryptor();
    private static final StandardPBEByteEncryptor BYTES = new StandardPBEByteEncryptor();

    static {
        TEXT.setPassword(PASSWORD);
        TEXT.setAlgorithm(ALGORITHM);
        BYTES.setPassword(PASSWORD);
        BYTES.setAlgorithm(ALGORITHM);
    }

    public static String decrypt(String text) {
        return TEXT.decrypt(text);
    }

    public static String encrypt(String text) {
        return TEXT.encrypt(text);
    }

    /** Bytes the app sent as Base64 of their ciphertext (a signature PNG). */
    public static byte[] decryptBytes(String base64) {
        return BYTES.decrypt(Base64.getDecoder().decode(base64));
    }
}
