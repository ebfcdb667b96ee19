package WelveDor;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of an encoded (BER) element. With definite length off, the element is left
 * open: toByteArray() ends it with the indefinite-length mark after the identifier byte and the
 * end-of-contents octets.
 */
public class DataWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean definite = true;

    public DataWriter() {
    }

    public void setDefinite(boolean definite) {
        this.definite = definite;
    }

    public void writeByte(int b) {
        out.write(b);
    }

    public void write(byte[] data) {
        out.write(data, 0, data.length);
    }

    /**
     * Writes a definite length in BER form.
     */
    public void writeLength(int length) {
        if (length < 0x80) {
            out.write(length);
            return;
        }
        int bytes = 0;
        for (int l = length; l != 0; l >>>= 8) {
            bytes++;
        }
        out.write(0x80 | bytes);
        for (int i = bytes - 1; i >= 0; i--) {
            out.write(length >>> (8 * i));
        }
    }

    public byte[] toByteArray() {
        byte[] data = out.toByteArray();
        if (definite || data.length == 0) {
            return data;
        }
        byte[] open = new byte[data.length + 3];
        open[0] = data[0];
        open[1] = (byte) 0x80;
        System.arraycopy(data, 1, open, 2, data.length - 1);
        return open;
    }
}
