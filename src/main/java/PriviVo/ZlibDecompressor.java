/*
 * Inflates raw deflate data with no zlib header or checksum: setInput feeds it, inflate drains it,
 * remaining tells how much input is left.
 */
package PriviVo;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Raw inflate stream for SSH "zlib" compression, on java.util.zip.
 */
class ZlibDecompressor {
    private final Inflater inflater = new Inflater(true);

    void setInput(byte[] data, int offset, int length) {
        inflater.setInput(data, offset, length);
    }

    int inflate(byte[] out, int offset, int length) {
        try {
            return inflater.inflate(out, offset, length);
        }
        catch (DataFormatException e) {
            // Corrupt input surfaces as an SftpException with code 1016 instead of a checked
            // exception.
            throw new SftpException(e, 1016, "Decompression failed: " + SftpException.describe(e));
        }
    }

    int remaining() {
        return inflater.getRemaining();
    }
}
