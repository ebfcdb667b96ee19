package TorviRen;

/**
 * Password-based key derivation function generator.
 */
public class PbkdfGenerator {
  /**
   * The no-arg constructor leaves these null and zero; set them before deriveBytes.
   */
  byte[] password = null;
  byte[] salt = null;
  int iterationCount = 0;

  /**
   * Creates a new instance.
   */
  public PbkdfGenerator() {
  }

  /**
   * Creates a new instance.
   * @param password A password.
   * @param salt A salt.
   * @param iterationCount A number of iterations.
   */
  public PbkdfGenerator(byte[] password, byte[] salt, int iterationCount) {
    this.password = password;
    this.salt = salt;
    this.iterationCount = iterationCount;
  }

  private byte[] hmacBlock(byte[] password, byte[] data) throws CryptoException {
    HmacSha1 mac = new HmacSha1(password);
    return mac.computeHash(data);
  }

  /**
   * XORs U1 through Uc: U1 is HMAC-SHA1 of the salt plus a 4-byte index, and each later U hashes
   * the previous one. Zero iterations give all zeros.
   */
  private byte[] generateBlock(byte[] password, byte[] salt, int blockIndex) throws CryptoException {
    byte[] u = new byte[salt.length + 4];
    System.arraycopy(salt, 0, u, 0, salt.length);
    // Only the lowest byte of the big-endian block index is written.
    u[salt.length + 3] = (byte)blockIndex;
    byte[] result = new byte[20];

    for (int i = 1; i <= iterationCount; i++) {
      u = hmacBlock(password, u);
      for (int j = 0; j < u.length; j++) {
        result[j] ^= u[j];
      }
    }

    return result;
  }

  /**
   * Derives bytes from the specified password and salt.
   * @param resultSize A number of bytes to generate.
   * @return The derived byte array.
   * @throws CryptoException On cryptographic error.
   */
  public byte[] deriveBytes(int resultSize) throws CryptoException {
    // Example: resultSize 50 gives 3 blocks and 10 extra bytes, copying 20, 20, then 10. Size 0
    // still computes one block.
    int blockCount = (resultSize - 1) / 20 + 1;
    int extraBytes = blockCount * 20 - resultSize;
    int lastByteIndex = 20 - extraBytes;

    byte[] result = new byte[resultSize];

    for (int i = 0; i < blockCount; i++) {
      byte[] block = generateBlock(password, salt, i + 1);
      System.arraycopy(block, 0, result, i * 20, (i + 1 == blockCount) ? lastByteIndex : 20);
    }

    return result;
  }
}
