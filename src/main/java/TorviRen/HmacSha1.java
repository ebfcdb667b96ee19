/*
 * HMAC over the hash named SHA1, as wide as digestBits.
 */
package TorviRen;

/**
 * HMAC with SHA-1.
 */
class HmacSha1 extends HmacBase {
	HmacSha1(byte[] key) throws CryptoException {
		super("SHA1", key);
		outputBits = digestBits;
	}
}
