package TorviRen;

/**
 * Container class for default Cast algorithm parameters.
 */
public class CastSpec extends CipherSpec {
  
  /**
   * Create a cipher specification object for the Cast algorithm.
   */
  public CastSpec() {
    // Only 128 is listed as a key size, matching defaultKeySize. cipherMode and paddingMode are
    // handed unchanged to each CastStream.
    keySizes = new KeyParams[] {new KeyParams(128, 128, 0)};
    blockSizes = new KeyParams[] {new KeyParams(64, 2147483615, 32)};
    blockSize = 64;
    ivSize = 64;
    defaultKeySize = 128;
    cipherMode = CipherStreamBase.MODE_CBC;
    paddingMode = CipherStreamBase.PADDING_NONE;
  }

  /** 
   * Creates a new cipher instance with this specification's mode and padding settings.
   * @param key Cipher key bytes.
   * @param iv Initialization vector.
   * @return A new cipher object.
   */
  @Override
  public BlockCipher newCipher(byte[] key, byte[] iv) throws CryptoException {
    return new CastStream(key, iv, cipherMode, paddingMode);
  }
}
