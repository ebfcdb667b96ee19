/*
 * Receives a byte range described by an array, an offset and a length.
 */
package RalvoTix;

interface DataSink {
    void accept(byte[] data, int offset, int length);
}
