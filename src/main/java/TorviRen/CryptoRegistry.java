package TorviRen;

/**
 * Provides utility functions that manage interaction with registered providers.
 */
public class CryptoRegistry {
	/**
	 * Recognizes symmetric names with optional size and mode suffixes. Group 1 captures only the
	 * base algorithm name.
	 */
	private static RegexPattern pattern = new RegexPattern(
			"((?:3|triple)?des|aes|rc2|cast5|cast128|(?:blow|two)fish|rc4|idea|arcfour|(?:xx|x)?tea)((?<=aes)128|192|256)?((?<=arcfour)[128|256])?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", 4);
	
	/**
	 * Sets the key size on a symmetric object.
	 * @param symmetric A symmetric encryption and decryption object.
	 * @param size The key size to set.
	 */
	public static void setKeySize(MacType symmetric, int size) {
		symmetric.setKeySize(size);
	}

	/**
	 * Returns the number of bits in a hash's digest.
	 * @param hash A hash object.
	 * @return The size of the digest.
	 */
	public static int hashSize(CipherType hash) {
		// The size is in bits; HmacBase divides it by 8 to get the digest length.
		return hash.getHashSize();
	}

	/**
	 * Returns the digest computed by a hash object.
	 * @param hash A hash object.
	 * @return The digest bytes.
	 */
	public static byte[] digestBytes(CipherType hash) {
		return hash.getHash();
	}

	/**
	 * Creates a symmetric encryption and decryption object.
	 * @param algorithm The algorithm to use for the symmetric object.
	 * @return A symmetric encryption and decryption object.
	 * @exception CryptoException If the specified algorithm is not supported.
	 */
	public static MacType createSymmetric(String algorithm)
			throws CryptoException {
		RegexMatch match = pattern.match(algorithm);
		
		if (match.success()) {
			// Only group 1 reaches the provider, so a name like aes256-cbc yields the same object
			// as aes.
			return CryptoProviderRegistry.getInstance().getSymmetric(match.group(1));
		}
		
		throw new CryptoException("Symmetric algorithm \"" + algorithm + "\" is not supported.");
	}

	/**
	 * Creates an object for the requested algorithm from the registered providers.
	 * @param algorithm The algorithm to create.
	 * @return The created object, or null if the algorithm is not supported.
	 */
	public static DigestType createRandomOrNull(String algorithm) {
		// Turns a CryptoException from the provider into a null result.
		try {
			return CryptoProviderRegistry.getInstance().getRandom(algorithm);
		} catch (CryptoException e) {
			return null;
		}
	}

	/**
	 * Creates a hash object for the requested algorithm from the registered providers.
	 * @param algorithm The hash algorithm to create.
	 * @return A new hash object.
	 * @exception CryptoException If the specified algorithm is not supported.
	 */
	public static CipherType createHash(String algorithm) throws CryptoException {
		return CryptoProviderRegistry.getInstance().getHash(algorithm);
	}

	/**
	 * Obtains a sequence of cryptographically random bytes using the RNG.
	 * @param count Number of bytes to generate.
	 * @return Cryptographically random bytes.
	 */
	public static byte[] randomBytes(int count) {
		byte[] result = new byte[count];
		fillRandom(result, 0, count);
		return result;
	}

	/**
	 * Overwrites the given array by cryptographically random bytes obtained using the RNG.
	 * @param buffer Array that will be filled by random data.
	 * @param offset Offset of the subarray that will be overwritten by random bytes.
	 * @param count Maximum number of bytes to overwrite.
	 */
	public static void fillRandom(byte[] buffer, int offset, int count) {		
		// Looks up the generator named RNG on every call.
		fillFromGenerator(createRandomOrNull("RNG"), buffer, offset, count);
	}

	/**
	 * Overwrites the given array by random bytes obtained from the specified random generator.
	 * @param rng Pseudo-random bytes generator.
	 * @param buffer Array that will be filled by random data.
	 * @param offset Offset of the subarray that will be overwritten by pseudo-random bytes.
	 * @param count Maximum number of bytes to overwrite.
	 */
	public static void fillFromGenerator(DigestType rng, byte[] buffer, int offset, int count) {
		// Writes at most the room left after offset: buffer 10, offset 6, count 8 writes 4 bytes.
		// An offset past the end makes len negative, and the allocation throws.
		int len = Math.min(count, buffer.length - offset);
		byte[] trunc = new byte[len];
		rng.nextBytes(trunc);
		System.arraycopy(trunc, 0, buffer, offset, len);
	}
}
