/*
 * Holds one JCA Cipher set up once by the constructor. transform passes bytes through
 * Cipher.update and finish ends the run with Cipher.doFinal, so callers make zero or more
 * transform calls and then one finish.
 */
package WelveDor;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES through the JCA Cipher, in either direction. Cipher mode 1 is ECB and 2 is CBC; padding 1
 * is none and 2 is PKCS#7.
 */
abstract class AesTransformer implements Transformer {
    private final Cipher cipher;

    AesTransformer(int direction, byte[] key, byte[] iv, int mode, int padding) {
        try {
            // Any mode other than 1 means CBC and any padding other than 1 means PKCS5Padding, so
            // mode 2 with padding 2 gives "AES/CBC/PKCS5Padding".
            String transformation = "AES/" + (mode == 1 ? "ECB" : "CBC") + "/" + (padding == 1 ? "NoPadding" : "PKCS5Padding");
            cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            if (mode == 1) {
                cipher.init(direction, keySpec);
            } else {
                // The first 16 bytes of iv are used, so iv needs at least 16 bytes; ECB never
                // reads iv.
                cipher.init(direction, keySpec, new IvParameterSpec(iv, 0, 16));
            }
        } catch (GeneralSecurityException e) {
            // The constructor declares no checked exception, so setup failures surface as
            // S3Exception with code 2801.
            throw new S3Exception(e, 2801, "Cannot initialize AES: " + e.getMessage());
        }
    }

    public int transform(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
        // Returns the bytes actually written, which can be fewer than inputLength because the
        // cipher holds back a partial block until finish.
        return cipher.update(input, inputOffset, inputLength, output, outputOffset);
    }

    public byte[] finish(byte[] input, int inputOffset, int inputLength) throws Exception {
        return cipher.doFinal(input, inputOffset, inputLength);
    }

    public int getInputBlockSize() {
        return 16;
    }

    public int getOutputBlockSize() {
        return 16;
    }

    /**
     * Room needed in the output for inputLength more bytes.
     */
    int getOutputSize(int inputLength) {
        return cipher.getOutputSize(inputLength);
    }
}
