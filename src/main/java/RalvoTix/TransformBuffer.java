/*
 * Abstract storage that reads into a buffer range and writes a buffer range at a long position.
 */
package RalvoTix;

abstract class TransformBuffer {
    public abstract long read(byte[] buffer, int offset, int length);

    public abstract void write(long position, byte[] buffer, int offset, int length);
}
