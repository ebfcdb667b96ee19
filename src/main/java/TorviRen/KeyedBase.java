package TorviRen;

/**
 * Base class for crypto primitives that use a key.
 */
abstract class KeyedBase extends CipherType {
  protected byte[] key = new byte[0];

  /**
   * Keeps a copy, so later changes to data leave the key unchanged.
   */
  public void setKey(byte[] data) throws CryptoException {
    key = data.clone();
  }
}
