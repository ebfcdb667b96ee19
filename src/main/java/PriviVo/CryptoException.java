package PriviVo;

/**
 * Checked error of the crypto helpers (an unknown algorithm, a bad key).
 */
public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
