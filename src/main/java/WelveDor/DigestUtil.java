/*
 * Hashes a whole byte array in one call with a new MessageDigest of the named algorithm; an
 * unknown name throws NoSuchAlgorithmException.
 */
package WelveDor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-shot message digests.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
