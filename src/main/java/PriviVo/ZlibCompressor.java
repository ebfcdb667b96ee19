package PriviVo;

import java.util.zip.Deflater;

/**
 * Raw deflate stream for SSH "zlib" compression, on java.util.zip; the caller writes the zlib
 * header itself.
 */
class ZlibCompressor {
    private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    private boolean inputDone = false;

    void setInput(byte[] data, int offset, int length) {
        deflater.setInput(data, offset, length);
        inputDone = false;
    }

    /**
     * Marks the current input as complete for this packet.
     */
    void finish() {
        inputDone = true;
    }

    int deflate(byte[] out, int offset, int length) {
        return deflater.deflate(out, offset, length, Deflater.NO_FLUSH);
    }

    boolean finished() {
        return inputDone && deflater.needsInput();
    }

    /**
     * Sync-flushes what is pending so the packet can be decompressed on its own.
     */
    int flush(byte[] out, int offset, int length) {
        return deflater.deflate(out, offset, length, Deflater.SYNC_FLUSH);
    }
}
