package RalvoTix;

/**
 * A failure of a cipher: no key, a key or block size the cipher does not take, or an error of the
 * JCA underneath. Unchecked, like every StatusException.
 */
public class CryptoException extends StatusException {
  public CryptoException(int code, String message) {
    super(code, message);
  }

  public CryptoException(Throwable cause, int code, String message) {
    super(cause, code, message);
  }
}
