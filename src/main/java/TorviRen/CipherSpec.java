package TorviRen;

/**
 * Base class which provides access to algorithm-specific default settings.
 */
public abstract class CipherSpec extends MacType {
}
