package PriviVo;

/**
 * Helper class to support key derivation using digest algorithms.
 */
public class KeyDerivation {

    private static byte[] EMPTY = new byte[0];

    /**
     * This field is never changed within this class, so deriveKey always uses MD5.
     */
    private String algorithm = "MD5";

    private String password = "";

    private byte[] salt = new byte[0];

    /**
     * Set the password to use in key derivation.
     * 
     * @param password The password to use in key derivation. If empty, no
     *        password is used.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set the salt to use in key derivation.
     * 
     * @param salt The salt to use in key derivation.
     */
    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    /**
     * Perform key derivation using the configured digest algorithm, password,
     * and salt.
     * 
     * @param iterations  The number of iterations to use.
     * @param key         Optional buffer for derived key, can be null.
     * @param initVector  Optional buffer for derived IV, can be null.
     * @param digestAfterPassword If true, the previous digest is hashed after the
     *                    password instead of before it.
     * @throws CryptoException  Thrown on error, such as an unsupported algorithm.
     */
    public void deriveKey(int iterations, byte[] key, byte[] initVector,
            boolean digestAfterPassword
    ) throws CryptoException {
        int needed = 0;
        if (key != null) {
            needed += key.length;
        }
        if (initVector != null) {
            needed += initVector.length;
        }

        // Key bytes come first, then IV bytes from the same stream: a 16-byte key and an 8-byte IV
        // take bytes 0-15 and 16-23. Null buffers take nothing.
        byte[] derived = derive(iterations, algorithm, password, salt, needed, digestAfterPassword);

        int offset = 0;

        if (key != null) {
            System.arraycopy(derived, offset, key, 0, key.length);
            offset += key.length;
        }
        if (initVector != null) {
            System.arraycopy(derived, offset, initVector, 0, initVector.length);
            offset += initVector.length;
        }
    }

    /**
     * Do key derivation using the specified digest algorithm, password, and
     * salt, and return the derived data.
     * 
     * @param iterations     The number of iterations to use.
     * @param algorithmName  The digest algorithm to use for derivation.
     * @param password       The password to use in key derivation. If empty, no
     *                       password is used.
     * @param salt           The salt to use in key derivation. If null, no salt
     *                       is used.
     * @param needed         The number of bytes of data to derive.
     * @param digestAfterPassword If true, the previous digest is hashed after the
     *                       password instead of before it.
     * @return  The derived data.
     * @throws CryptoException  Thrown on error, such as an unsupported algorithm.
     */
    public static byte[] derive(int iterations, String algorithmName,
            String password, byte[] salt, int needed, boolean digestAfterPassword
    ) throws CryptoException {
        // Each block hashes the previous digest, the password and the salt, with the password
        // placed before the previous digest when digestAfterPassword is set. The block is then rehashed
        // iterations-1 more times and the blocks are concatenated. The first block's previous
        // digest is empty, and iterations of 1 or less mean a single hash.
        HashAlgorithm hashHandler = CryptoUtil.getHash(algorithmName);

        // Convert password to binary
        byte[] passBytes = EMPTY;
        if ((password != null) && (password.length() > 0)) {
            passBytes = StringUtil.stringToBytes(password);
        }

        if (salt == null) {
            salt = EMPTY;
        }

        // A needed of 0 returns an empty array, though an unknown algorithm has already thrown
        // above.
        byte[] target = new byte[needed];

        // With MD5's 16-byte digest and needed 24, two blocks give 16 and then 8 bytes.
        int neededBytes = needed;
        int gotBytes = 0;

        byte[] digest = EMPTY;

        // Derive blocks until we have all the data we need
        int i = 0;
        while (gotBytes < neededBytes) {
            // Create a hash of the password, salt, and previous block's
            // digest.
            hashHandler.reset();

            // Add the digest to the hash
            if (!digestAfterPassword) {
                hashHandler.updateInto(digest, 0, digest.length, digest, 0);
            }
            // Now add the password to the hash
            hashHandler.updateInto(passBytes, 0, passBytes.length, passBytes, 0);
            if (digestAfterPassword) {
                hashHandler.updateInto(digest, 0, digest.length, digest, 0);
            }

            // Then add the salt to the hash
            hashHandler.update(salt, 0, salt.length);

            // Grab the hash to initialize the block
            digest = CryptoUtil.finish(hashHandler);

            // Perform zero+ additional hash iterations
            for (int j = 1; j < iterations; j++) {
                // Reset the hash
                hashHandler.reset();
                // Save the hash of the previous hash
                digest = hashHandler.digest(digest);
            }

            // Copy as many bytes as requested
            int blockBytes = digest.length;
            int bytesToCopy = blockBytes;
            if ((neededBytes - gotBytes) < bytesToCopy) {
                bytesToCopy = neededBytes - gotBytes;
            }

            // Now go through the current digest and copy the data as requested
            int srcpos = 0;
            for (int j = 0; (j < bytesToCopy) && (gotBytes < neededBytes); gotBytes++, j++) {
                target[i++] = digest[srcpos++];
            }
        }
        return target;
    }
}
