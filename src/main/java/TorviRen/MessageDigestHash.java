/*
 * Hashes by handing every step to a JCA MessageDigest chosen by name, which holds all of the
 * message state.
 */
package TorviRen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash handed on to a JCA MessageDigest (SHA-1, SHA-256, SHA-512, MD5).
 */
class MessageDigestHash extends CipherType {
	private final MessageDigest md;

	MessageDigestHash(String jcaName) throws CryptoException {
		try {
			md = MessageDigest.getInstance(jcaName);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e, "Hash algorithm " + jcaName + " is not supported.");
		}
		// The digest length is in bytes, so SHA-256's 32 gives 256 bits.
		outputBits = md.getDigestLength() * 8;
	}

	@Override
	public void init() {
		md.reset();
	}

	@Override
	protected void absorb(byte[] in, int off, int len) {
		md.update(in, off, len);
	}

	@Override
	protected byte[] squeeze() {
		// digest() also resets md, so the next message starts empty.
		output = md.digest();
		return output;
	}
}
