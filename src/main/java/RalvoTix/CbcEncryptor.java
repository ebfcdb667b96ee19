/*
 * Wraps a JCA Blowfish Cipher chosen from mode and padding codes; the constructor checks the
 * codes, builds the transformation name and initializes the cipher, then update and doFinal stream
 * data through it.
 */
package RalvoTix;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (keys of up to 448 bits, 64-bit blocks) encrypting through the JCA, in the chaining
 * mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding (1 none, 2 PKCS#7) of its CipherSpec.
 */
class CbcEncryptor implements CipherTransform {
  /**
   * Indexed by chain mode; slot 0 is null so codes start at 1, e.g. 4 gives Blowfish/CFB/NoPadding
   * with padding 1.
   */
  private static final String[] CHAIN = { null, "CBC", "ECB", "OFB", "CFB" };
  private static final String[] PADDING = { null, "NoPadding", "PKCS5Padding" };
  private final Cipher cipher;

  CbcEncryptor(byte[] key, byte[] iv, int chainMode, int paddingMode) throws CryptoException {
    this(key, iv, chainMode, paddingMode, Cipher.ENCRYPT_MODE);
  }

  CbcEncryptor(byte[] key, byte[] iv, int chainMode, int paddingMode, int direction) throws CryptoException {
    if (chainMode < 1 || chainMode >= CHAIN.length || paddingMode < 1 || paddingMode >= PADDING.length)
      throw new CryptoException(10306, "Unsupported cipher mode " + chainMode + " or padding " + paddingMode + ".");
    try {
      cipher = Cipher.getInstance("Blowfish/" + CHAIN[chainMode] + "/" + PADDING[paddingMode]);
      SecretKeySpec keySpec = new SecretKeySpec(key, "Blowfish");
      // ECB takes no IV; the other modes use the first 8 bytes of iv, which must hold at least 8.
      if (chainMode == 2)
        cipher.init(direction, keySpec);
      else
        cipher.init(direction, keySpec, new IvParameterSpec(iv, 0, 8));
    } catch (Exception e) {
      throw new CryptoException(e, 10306, "Cannot create cipher: " + e.getMessage());
    }
  }

  public byte[] update(byte[] input, int offset, int length) throws CryptoException {
    byte[] out = cipher.update(input, offset, length);
    // Cipher.update returns null when the input yields no new output; an empty array spares
    // callers a null check.
    return out == null ? new byte[0] : out;
  }

  public byte[] doFinal(byte[] input, int offset, int length) throws CryptoException {
    try {
      return cipher.doFinal(input, offset, length);
    } catch (Exception e) {
      throw new CryptoException(e, 10306, "Cipher failure: " + e.getMessage());
    }
  }
}
