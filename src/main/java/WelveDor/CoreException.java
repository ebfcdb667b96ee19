package WelveDor;

/**
 * An internal failure of the byte and text helpers, such as running out of memory or an unknown
 * character set.
 */
public class CoreException extends RuntimeException {

    public CoreException(String message) {
        super(message);
    }
}
