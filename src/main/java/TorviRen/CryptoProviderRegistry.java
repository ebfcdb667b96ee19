package TorviRen;

/**
 * Makes the algorithm objects by name (names compare as ByteArrays.namesEqual does): hashes,
 * symmetric algorithm parameters, and the random generator "RNG".
 */
class CryptoProviderRegistry {
	private static final CryptoProviderRegistry INSTANCE = new CryptoProviderRegistry();

	static CryptoProviderRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * A hash: SHA1, SHA224, SHA256, SHA384, SHA512, MD5 or KECCAK512.
	 */
	CipherType getHash(String name) throws CryptoException {
		if (ByteArrays.namesEqual(name, "SHA1")) {
			return new MessageDigestHash("SHA-1");
		} else if (ByteArrays.namesEqual(name, "MD5")) {
			return new MessageDigestHash("MD5");
		} else if (ByteArrays.namesEqual(name, "SHA224")) {
			return new SHA224();
		} else if (ByteArrays.namesEqual(name, "SHA256")) {
			return new SHA256Base();
		} else if (ByteArrays.namesEqual(name, "SHA384")) {
			return new SHA384();
		} else if (ByteArrays.namesEqual(name, "SHA512")) {
			return new SHA512Base();
		} else if (ByteArrays.namesEqual(name, "KECCAK512")) {
			return new KeccakBase();
		}
		throw new CryptoException("Hash algorithm " + name + " is not supported.");
	}

	/**
	 * Symmetric algorithm parameters: blowfish, cast5 or cast128.
	 */
	MacType getSymmetric(String name) throws CryptoException {
		if (ByteArrays.namesEqual(name, "blowfish")) {
			return new BlowfishSpec();
		} else if (ByteArrays.namesEqual(name, "cast5") || ByteArrays.namesEqual(name, "cast128")) {
			return new CastSpec();
		}
		throw new CryptoException("Symmetric algorithm \"" + name + "\" is not supported.");
	}

	DigestType getRandom(String name) throws CryptoException {
		if (ByteArrays.namesEqual(name, "RNG")) {
			return new DigestType();
		}
		throw new CryptoException("Random generator " + name + " is not supported.");
	}
}
