package PriviVo;

import java.security.SecureRandom;

/**
 * Source of random bytes, on the JDK's SecureRandom.
 */
public class RandomSource {
    private final SecureRandom random = new SecureRandom();

    public void nextBytes(byte[] buffer) {
        random.nextBytes(buffer);
    }
}
