/*
 * Static helpers for the SSH layer. Most methods forward to a cipher spec, hash, MAC or key-size
 * range object, and the rest obtain algorithms from the CryptoFactory singleton. Signing hashes
 * the data with the named algorithm, picks an RSA or DSA signer by the key's class, and passes the
 * same algorithm name on. Verification follows the same path but turns any ProtocolException into
 * false. Key-size helpers test a length against ranges of min, max and step, and toUnsignedBytes
 * turns a BigInteger into its magnitude bytes.
 */
package PriviVo;

import java.math.BigInteger;

public class CryptoUtil {
    /**
     * Matches cipher names such as aes256-cbc, with optional key size and mode suffixes; capture
     * group 1 holds the family name that createCipher uses.
     */
    private static VersionPattern cipherPattern = new VersionPattern("((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)[128|256])?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", 4);

    public static void setIvSize(CipherSpec2 hmac, int offset) {
        hmac.setIvSize(offset);
    }

    public static void setKeyLength(CipherSpec2 hmac, int length) {
        hmac.setKeyLength(length);
    }

    public static void setKey(CipherSpec2 hmac, byte[] buffer) throws ProtocolException {
        hmac.setKey(buffer);
    }

    public static void setBlockSizeBits(CipherSpec2 hmac, int value) throws ProtocolException {
        hmac.setBlockSizeBits(value);
    }

    public static int getCipherBlockSize(SshCipher sshCipher) {
        return sshCipher.getBlockSize();
    }

    public static int getDigestLength(HashAlgorithm digest) {
        return digest.getDigestLength();
    }

    public static byte[] getDigest(HashAlgorithm digest) {
        return digest.getDigest();
    }

    public static void updateMac(SshMac hmac, byte[] buffer) throws ProtocolException {
        hmac.update(buffer);
    }

    /**
     * The comparison ignores case; a null first name throws NullPointerException.
     */
    public static boolean namesEqual(String algorithm1, String algorithm2) {
        return algorithm1.equalsIgnoreCase(algorithm2);
    }

    public static CipherSpec2 createCipher(String algorithm) throws ProtocolException {
        MatcherCursor matcher = cipherPattern.matcher(algorithm);
        if(!matcher.hasMatch()) {
            throw new ProtocolException("Symmetric algorithm \"" + algorithm + "\" is not supported.");
        } else {
            // Only group 1, the cipher family, reaches the factory, so the size and mode suffixes
            // in the name do not choose the cipher here.
            return CryptoFactory.getInstance().createCipher(matcher.group(1));
        }
    }

    public static RandomSource tryGetRandom(String algorithm) {
        // Stays null when the factory rejects the name, because the ProtocolException is
        // swallowed.
        RandomSource random = null;

        try {
            random = CryptoFactory.getInstance().createRandom(algorithm);
        } catch (ProtocolException ignored) {
        }

        return random;
    }

    public static HashAlgorithm getHash(String algorithm) throws ProtocolException {
        return CryptoFactory.getInstance().createHash(algorithm);
    }

    public static SshMac getMac(String algorithm) throws ProtocolException {
        return CryptoFactory.getInstance().createMac(algorithm);
    }

    public static SignatureAlgorithm getSignature(String algorithm) throws ProtocolException {
        return CryptoFactory.getInstance().createSignature(algorithm);
    }

    public static byte[] randomBytes(int size) {
        byte[] buffer = new byte[size];
        fillRandom(buffer, 0, size);
        return buffer;
    }

    public static void fillRandom(byte[] buffer, int offset, int length) {
        fillRandom(tryGetRandom("RNG"), buffer, offset, length);
    }

    public static void fillRandom(RandomSource random, byte[] buffer, int offset, int length) {
        // Clamps to the room after offset: a 16-byte buffer with offset 10 and length 8 gets 6
        // random bytes at indexes 10 to 15.
        int actualLen = Math.min(length, buffer.length - offset);
        byte[] temp = new byte[actualLen];
        random.nextBytes(temp);
        System.arraycopy(temp, 0, buffer, offset, actualLen);
    }

    public static byte[] sign(Object key, byte[] data, String algorithm) throws ProtocolException {
        HashAlgorithm hash = CryptoUtil.getHash(algorithm);
        // The algorithm name picks the hash here and is then handed to the signer unchanged.
        byte[] digest = hash.digest(data);
        return signDigest(key, digest, algorithm);
    }

    public static byte[] signDigest(Object key, byte[] digest, String encryptionAlgorithm) throws ProtocolException {
        byte[] signature = null;
        // The key's runtime class selects RSA or DSA; any other key is rejected, with its toString
        // in the message.
        if(key instanceof RsaKeyData) {
            RsaSigner dsa = (RsaSigner)CryptoUtil.getSignature("RSA");
            dsa.setKey((RsaKeyData)key);
            signature = dsa.sign(digest, encryptionAlgorithm);
        } else {
            if(!(key instanceof DsaKeyData)) {
                throw new ProtocolException("Cannot use \"" + key.toString() + "\" algorithm for data signing.");
            }

            DsaSigner dsa1 = (DsaSigner)CryptoUtil.getSignature("DSA");
            dsa1.setKey((DsaKeyData)key);
            signature = dsa1.sign(digest, encryptionAlgorithm);
        }

        return signature;
    }

    public static boolean verify(Object key, byte[] signature, byte[] data, String encryptionAlgorithm) {
        boolean flag = false;

        try {
            HashAlgorithm hash = CryptoUtil.getHash(encryptionAlgorithm);
            byte[] digest = hash.digest(data);
            flag = verifyDigest(key, signature, digest, encryptionAlgorithm);
        } catch (ProtocolException ignored) {
        }

        return flag;
    }

    public static boolean verifyDigest(Object key, byte[] signature, byte[] digest, String encryptionAlgorithm) {
        boolean success = false;

        try {
            if(key instanceof RsaKeyData) {
                RsaSigner dsa = (RsaSigner)CryptoUtil.getSignature("RSA");
                dsa.setKey((RsaKeyData)key);
                success = dsa.verify(digest, encryptionAlgorithm, signature);
            } else {
                DsaSigner dsa1 = (DsaSigner)CryptoUtil.getSignature("DSA");
                dsa1.setKey((DsaKeyData)key);
                success = dsa1.verify(digest, encryptionAlgorithm, signature);
            }
        } catch (ProtocolException ignored) {
        }

        return success;
    }

    public static byte[] toUnsignedBytes(BigInteger bi) {
        // toByteArray is two's complement, so a positive value with its top bit set gets a leading
        // 0x00 sign byte: 255 gives {0x00, 0xFF}, which becomes {0xFF}.
        byte[] buffer = bi.toByteArray();
        buffer = stripLeadingZero(buffer);
        return buffer;
    }

    public static byte[] stripLeadingZero(byte[] buffer) {
        // At most one leading zero byte is removed.
        if(buffer[0] == 0) {
            byte[] temp = new byte[buffer.length - 1];
            System.arraycopy(buffer, 1, temp, 0, temp.length);
            buffer = temp;
        }

        return buffer;
    }

    public static int getMin(KeySizeRange keySizeRange) {
        return keySizeRange.getMinSize();
    }

    public static int getMax(KeySizeRange keySizeRange) {
        return keySizeRange.getMaxSize();
    }

    public static int getStep(KeySizeRange keySizeRange) {
        return keySizeRange.getStepSize();
    }

    public static boolean isValidKeySize(KeySizeRange[] keySizes, int length) {
        boolean valid = false;

        for(int i = 0; i < keySizes.length; ++i) {
            KeySizeRange keySizeRange = keySizes[i];
            // Each range accepts min plus a multiple of step, up to max. With min 40, max 128 and
            // step 8, length 64 passes because (64 - 40) % 8 == 0, while 65 fails. The first
            // matching range ends the search.
            if(length >= getMin(keySizeRange) && length <= getMax(keySizeRange) && (length - getMin(keySizeRange)) % getStep(keySizeRange) == 0) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    public static void throwInvalidKeySize(KeySizeRange[] keySizes) throws ProtocolException {
        // This method always throws. The message spans the smallest min and the largest max over
        // all ranges, with the step of the first range whose step is nonzero; zero stands for "not
        // set yet" in all three.
        int minKeySize = 0;
        int maxKeySize = 0;
        int step = 0;

        for(int i = 0; i < keySizes.length; ++i) {
            KeySizeRange keySizeRange = keySizes[i];
            if(minKeySize == 0 || getMin(keySizeRange) < minKeySize) {
                minKeySize = getMin(keySizeRange);
            }

            if(maxKeySize == 0 || getMax(keySizeRange) > maxKeySize) {
                maxKeySize = getMax(keySizeRange);
            }

            if(step == 0) {
                step = getStep(keySizeRange);
            }
        }

        throw new ProtocolException("Invalid key size: must be a multiple of " + step + " bits between " + minKeySize + " and " + maxKeySize + ".");
    }

    /**
     * Mode 1 is CBC, 2 is the raw block transform a counter mode uses.
     */
    public static void setMode(CipherSpec2 cipher, int mode) {
        cipher.mode = mode;
    }

    /**
     * Padding 1 is PKCS#5.
     */
    public static void setPadding(CipherSpec2 cipher, int padding) {
        cipher.padding = padding;
    }

    /**
     * Effective key size in bits.
     */
    public static void setKeySize(CipherSpec2 cipher, int bits) {
        cipher.keySize = bits;
    }

    /**
     * Completes the hash and returns its digest.
     */
    public static byte[] finish(HashAlgorithm hash) throws ProtocolException {
        // Passes zero bytes (offset 0, length 0), so only input already given to the hash counts
        // toward the digest.
        hash.finish(SshBase.EMPTY, 0, 0);
        return hash.getDigest();
    }

    public static void setFlags(CipherSpec2 cipher, int flags) {
        cipher.flags = flags;
    }

    public static void initMac(SshMac mac, byte[] key) throws ProtocolException {
        mac.init(key);
    }

    /**
     * MAC length in bits.
     */
    public static int getDigestSize(SshMac mac) {
        return mac.getMacBits();
    }

    public static byte[] finishMac(SshMac mac) {
        return mac.getMac();
    }
}
