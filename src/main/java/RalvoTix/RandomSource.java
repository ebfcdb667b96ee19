package RalvoTix;

import java.security.SecureRandom;

/**
 * Random bytes from the platform's secure generator.
 */
class RandomSource {
  private static final SecureRandom random = new SecureRandom();

  static byte[] generate(int length) {
    byte[] bytes = new byte[length];
    random.nextBytes(bytes);
    return bytes;
  }
}
