/*
 * Pushes each written range through the decryptor's transform into an array sized by getOutputSize
 * and forwards only the n bytes transform reports. An IOException from the target passes through
 * unchanged, while any other failure is wrapped in an IOException.
 */
package WelveDor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decrypts what is written to it into the target stream. flush() ends the cipher: it writes the
 * final block and flushes the target; nothing may be written after it.
 */
public class DecryptingOutputStream extends OutputStream {
    private final OutputStream target;
    private final Decryptor decryptor;
    private boolean finished;

    public DecryptingOutputStream(OutputStream target, Decryptor decryptor) {
        this.target = target;
        this.decryptor = decryptor;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (finished) {
            throw new IOException("Decryption already finished.");
        }
        try {
            // A fresh output array per write, sized for this input length by the decryptor itself.
            byte[] out = new byte[decryptor.getOutputSize(length)];
            int n = decryptor.transform(data, offset, length, out, 0);
            target.write(out, 0, n);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Error during decryption: " + e.getMessage(), e);
        }
    }

    @Override
    public void flush() throws IOException {
        if (!finished) {
            // Set before finish runs, so a failing finish is not attempted again by a second flush
            // or by close.
            finished = true;
            try {
                target.write(decryptor.finish(new byte[0], 0, 0));
            } catch (Exception e) {
                throw new IOException("Error during decryption: " + e.getMessage(), e);
            }
        }
        target.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            target.close();
        }
    }
}
