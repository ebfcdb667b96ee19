package ObnoLin;

/**
 * A failure of a crypto provider or algorithm.
 */
public class CryptoException extends RuntimeException {

    public CryptoException(String message) {
        super(message);
    }
}
