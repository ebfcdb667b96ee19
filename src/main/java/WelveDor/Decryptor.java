package WelveDor;

import javax.crypto.Cipher;

/**
 * AES decryption with the given key and IV (see {@link AesTransformer} for mode and padding).
 */
public class Decryptor extends AesTransformer {

    public Decryptor(byte[] key, byte[] iv, int mode, int padding) {
        super(Cipher.DECRYPT_MODE, key, iv, mode, padding);
    }

    /**
     * Decrypts the whole range in one call.
     */
    public byte[] decrypt(byte[] data, int offset, int length) throws Exception {
        return finish(data, offset, length);
    }
}
