package RalvoTix;

/**
 * The parameters of a symmetric cipher: the key and block sizes it takes (in bits), the current
 * key and IV, the chaining mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and the padding (1 none, 2 PKCS#7).
 * A subclass makes the encrypting and decrypting transforms.
 */
public abstract class CipherSpec {
  protected KeyRange[] keySizes = new KeyRange[0];
  protected KeyRange[] blockSizes = new KeyRange[0];
  protected int keyBits;
  protected int blockBits;
  protected int ivBits;
  protected int chainMode = 1;
  protected int paddingMode = 1;
  protected byte[] key;
  protected byte[] iv;

  public abstract CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

  public abstract CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

  /** Sets a random key of keyBits. */
  public abstract void initKeySize() throws CryptoException;

  /** Sets a random IV of ivBits. */
  public abstract void initBlockSize() throws CryptoException;

  /**
   * Sets the key; its size must be one of keySizes.
   */
  public void setKey(byte[] key) throws CryptoException {
    int bits = key == null ? 0 : key.length * 8;
    boolean valid = false;
    for (KeyRange range : keySizes)
      valid |= range.contains(bits);
    if (!valid)
      throw new CryptoException(10305, "Invalid key size: " + bits + " bits.");
    this.key = key.clone();
    this.keyBits = bits;
  }

  public void setIv(byte[] iv) {
    this.iv = iv == null ? null : iv.clone();
  }
}
