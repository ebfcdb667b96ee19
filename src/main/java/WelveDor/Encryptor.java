package WelveDor;

import javax.crypto.Cipher;

/**
 * AES encryption with the given key and IV (see {@link AesTransformer} for mode and padding).
 */
public class Encryptor extends AesTransformer {

    public Encryptor(byte[] key, byte[] iv, int mode, int padding) {
        super(Cipher.ENCRYPT_MODE, key, iv, mode, padding);
    }

    /**
     * Encrypts the whole range in one call.
     */
    public byte[] encrypt(byte[] data, int offset, int length) throws Exception {
        return finish(data, offset, length);
    }
}
