package WelveDor;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC (RFC 2104) over the hash of the given digest, computed by the JCA's Mac.
 */
public final class Hmac {
    private static final int BLOCK_SIZE = 64;

    private Hmac() {
    }

    /**
     * The key as HMAC uses it: a key longer than the hash block is replaced by its hash.
     */
    public static byte[] prepareKey(MessageDigest digest, byte[] key) {
        int blockSize = digest.getDigestLength() > 32 ? 2 * BLOCK_SIZE : BLOCK_SIZE;
        if (key.length > blockSize) {
            digest.reset();
            return digest.digest(key);
        }
        return key;
    }

    public static byte[] compute(MessageDigest digest, byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("Hmac" + digest.getAlgorithm().replace("-", ""));
        // An empty key is not accepted by SecretKeySpec; HMAC pads it with zeros, as it does one zero byte.
        mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
        return mac.doFinal(data);
    }
}
