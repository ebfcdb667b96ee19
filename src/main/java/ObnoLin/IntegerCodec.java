package ObnoLin;

/**
 * Writes and reads an integer value as a run of bytes in a buffer.
 */
abstract class IntegerCodec {

    /** Writes value into bytes at offset, filling count bytes. */
    public abstract void write(long value, byte[] bytes, int offset, int count);

    /** Reads count bytes of bytes at offset as one value. */
    public abstract long read(byte[] bytes, int offset, int count);
}
