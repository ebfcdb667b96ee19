/*
 * Blowfish decryption with the same mode and padding handling, only the cipher direction reversed.
 */
package RalvoTix;

import javax.crypto.Cipher;

/**
 * The decrypting side of CbcEncryptor.
 */
class CbcDecryptor extends CbcEncryptor {
  CbcDecryptor(byte[] key, byte[] iv, int chainMode, int paddingMode) throws CryptoException {
    super(key, iv, chainMode, paddingMode, Cipher.DECRYPT_MODE);
  }
}
