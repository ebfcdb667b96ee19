package TorviRen;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes one entry's data with WinZip AES encryption: salt and password verifier first, the
 * data encrypted with AES in counter mode (little-endian counter from 1), and a 10-byte
 * HMAC-SHA1 of the encrypted data last. Keys come from PBKDF2-HMAC-SHA1 with 1000 iterations.
 * AES and the HMAC are handed on to the JCA.
 */
class ZipAesOutputStream extends ZipOutput {
	private static final int ITERATIONS = 1000;
	private static final int MAC_LENGTH = 10;

	private final ZipOutput out;
	private final Cipher aes;
	private final Mac mac;
	private final int saltLength;
	private final byte[] counter = new byte[16];
	private final byte[] keystream = new byte[16];
	private int keystreamPos = 16;

	/**
	 * strength 1, 2 or 3 selects a 128, 192 or 256-bit key.
	 */
	ZipAesOutputStream(ZipOutput out, int strength, byte[] password, CipherState state) throws IOException {
		this.out = out;
		int keyLength = strength == 1 ? 16 : strength == 2 ? 24 : 32;
		saltLength = keyLength / 2;
		byte[] salt;
		byte[] derived;
		if (state != null && state.isEnabled() && state.derived != null && state.strength == strength
				&& Arrays.equals(state.password, password)) {
			salt = new byte[saltLength];
			new SecureRandom().nextBytes(salt);
			derived = new PbkdfGenerator(password, salt, ITERATIONS).deriveBytes(2 * keyLength + 2);
		} else {
			salt = new byte[saltLength];
			if (state != null && state.keyData != null && state.keyData.length >= saltLength) {
				System.arraycopy(state.keyData, 0, salt, 0, saltLength);
			} else {
				new SecureRandom().nextBytes(salt);
			}
			derived = new PbkdfGenerator(password, salt, ITERATIONS).deriveBytes(2 * keyLength + 2);
			if (state != null && state.isEnabled()) {
				state.password = password.clone();
				state.strength = strength;
				state.salt = salt;
				state.derived = derived;
			}
		}
		try {
			aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derived, 0, keyLength, "AES"));
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(derived, keyLength, keyLength, "HmacSHA1"));
		} catch (GeneralSecurityException e) {
			throw new IOException("AES encryption is not available: " + e.getMessage(), e);
		}
		out.writeBytes(salt, 0, salt.length);
		out.writeBytes(derived, 2 * keyLength, 2);
	}

	@Override
	public void writeBytes(byte[] b, int off, int len) throws IOException {
		byte[] encrypted = new byte[len];
		for (int i = 0; i < len; i++) {
			if (keystreamPos == 16) {
				nextKeystream();
			}
			encrypted[i] = (byte) (b[off + i] ^ keystream[keystreamPos++]);
		}
		mac.update(encrypted);
		out.writeBytes(encrypted, 0, len);
	}

	private void nextKeystream() throws IOException {
		for (int i = 0; i < counter.length; i++) {
			if (++counter[i] != 0) {
				break;
			}
		}
		try {
			aes.doFinal(counter, 0, 16, keystream, 0);
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
		keystreamPos = 0;
	}

	/**
	 * Writes the authentication code and gives back the output underneath.
	 */
	public ZipOutput finishAndGetOutput() throws IOException {
		byte[] code = mac.doFinal();
		out.writeBytes(code, 0, MAC_LENGTH);
		return out;
	}

	/**
	 * The bytes this layer adds to the entry: salt, verifier and authentication code.
	 */
	public long getBytesWritten() {
		return saltLength + 2 + MAC_LENGTH;
	}

	@Override
	public boolean usesDataDescriptor() {
		return out.usesDataDescriptor();
	}

	@Override
	public void flushOutput() throws IOException {
		out.flushOutput();
	}
}
