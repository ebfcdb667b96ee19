package PriviVo;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 over the JCA's ARCFOUR cipher.
 */
class ArcFourCipher {
    /**
     * RC4 is symmetric: the same call encrypts and decrypts.
     */
    static byte[] decrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
            return cipher.doFinal(data);
        }
        catch (Exception e) {
            throw new SftpException(e, 1000, "RC4 failure: " + SftpException.describe(e));
        }
    }
}
