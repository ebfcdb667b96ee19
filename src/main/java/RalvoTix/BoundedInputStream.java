/*
 * Input stream that skips a number of bytes at construction and then returns at most maxWrite
 * bytes, one per read. A failure during the skip is stored and thrown by every read.
 */
package RalvoTix;

import java.io.IOException;
import java.io.InputStream;

class BoundedInputStream extends InputStream {
    private IOException ioError = null;
    private boolean closeUnderlying = true;
    private InputStream wrapped;
    private long remainingBytes;

    BoundedInputStream(InputStream is, long skip, long maxWrite, boolean closeUnderlying) {
        wrapped = is;
        try {
            long toSkip = skip;
            // skip may return 0 without reaching the end, so one byte is read to tell. For
            // example, skipping 10 on a 4-byte stream stops with toSkip at 6 and records an
            // IOException.
            while (toSkip > 0) {
                long n = is.skip(toSkip);
                if (n <= 0) {
                    if (is.read() == -1) {
                        break;
                    }
                    n = 1;
                }
                toSkip -= n;
            }
            if (toSkip != 0) {
                ioError = new IOException();
            }
        } catch (IOException ex) {
            ioError = ex;
        }

        remainingBytes = maxWrite;
        this.closeUnderlying = closeUnderlying;
    }

    @Override
    public int read() throws IOException {
        if (ioError != null) {
            throw ioError;
        }
        int result;
        // -1 means no limit
        if (remainingBytes == -1) {
            result = wrapped.read();
        } else if (remainingBytes > 0) {
            remainingBytes--;
            result = wrapped.read();
        } else {
            result = -1;
        }

        return result;
    }

    @Override
    public void close() throws IOException {
        if (closeUnderlying) {
            wrapped.close();
        }

    }
}
