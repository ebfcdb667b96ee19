package TorviRen;

/**
 * Container class for default Blowfish algorithm parameters.
 */
public class BlowfishSpec extends CipherSpec {

  /**
   * Create a cipher specification object for the Blowfish algorithm.
   */
  public BlowfishSpec() {
    // Sizes are in bits: the 64-bit block and IV match the 8-byte blocks BlowfishStream uses. Mode
    // and padding pass unchanged to newCipher.
    keySizes = new KeyParams[]{new KeyParams(1, 448, 1)};
    blockSizes = new KeyParams[]{new KeyParams(64, 64, 0)};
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
    return new BlowfishStream(key, iv, cipherMode, paddingMode);
  }
}
