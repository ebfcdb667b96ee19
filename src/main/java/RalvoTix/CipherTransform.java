package RalvoTix;

/**
 * One direction of a cipher with its key and IV: update takes the data in pieces, doFinal the
 * last piece (padded or unpadded as the cipher says) and ends the message.
 */
public interface CipherTransform {
  byte[] update(byte[] input, int offset, int length) throws CryptoException;

  byte[] doFinal(byte[] input, int offset, int length) throws CryptoException;
}
