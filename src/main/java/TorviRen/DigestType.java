package TorviRen;

import java.security.SecureRandom;

/**
 * The random number generator of the registry, handed on to SecureRandom.
 */
public class DigestType {
	private final SecureRandom random = new SecureRandom();

	public void nextBytes(byte[] bytes) {
		random.nextBytes(bytes);
	}
}
