/*
 * Holds one shared zero-length byte array for callers that need an empty value.
 */
package PriviVo;

class ByteConstants {
    static final byte[] EMPTY = new byte[0];
}
