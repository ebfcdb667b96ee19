package WelveDor;

/**
 * Receives decoded bytes as they are parsed.
 */
public interface ByteSink {
    void write(byte[] data, int offset, int length);
}
