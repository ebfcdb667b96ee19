package WelveDor;

/**
 * A BER element read in pieces: its identifier and length header, then its value, which a
 * constructed element of indefinite length carries as a series of inner elements ended by the
 * end-of-contents octets.
 */
public abstract class ChunkedBase {
    /** The tag number. */
    protected int tag;
    /** Whether the element is constructed. */
    protected boolean constructed;
    /** The value length, or -1 for indefinite length. */
    protected int length;
    /** The length of the header last read. */
    protected int headerLength;
    /** Whether a header has been read. */
    protected boolean headerRead;
    /** Whether the element is complete. */
    protected boolean complete;
    /** The value. */
    protected byte[] value = new byte[0];

    protected ChunkedBase() {
    }

    /**
     * Writes the element with a definite length.
     */
    public void encode(DataWriter data) throws CoreException {
        data.writeByte((constructed ? 0x20 : 0) | tag);
        data.writeLength(value.length);
        data.write(value);
    }

    /**
     * Parses from offset as far as the data allows; returns the offset after what was used.
     */
    protected abstract int parse(byte[] data, int offset);

    /**
     * Reads an element header at offset. Sets tag, constructed, length and headerLength, and
     * headerRead when the whole header is present; end-of-contents octets mark the element
     * complete. Returns the offset of the value.
     */
    protected int parseHeader(byte[] data, int offset) {
        headerLength = 0;
        if (offset + 2 > data.length) {
            return offset;
        }
        int id = data[offset] & 0xff;
        int first = data[offset + 1] & 0xff;
        if (id == 0 && first == 0) {
            complete = true;
            headerLength = 2;
            return offset + 2;
        }
        int pos = offset + 2;
        int len;
        if (first < 0x80) {
            len = first;
        } else if (first == 0x80) {
            len = -1;
        } else {
            int n = first & 0x7f;
            if (pos + n > data.length) {
                return offset;
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (data[pos++] & 0xff);
            }
        }
        constructed = (id & 0x20) != 0;
        tag = id & 0x1f;
        length = len;
        headerLength = pos - offset;
        headerRead = true;
        return pos;
    }

    /**
     * Ends parsing at offset: a primitive element, or one whose end-of-contents has been read,
     * is complete. Returns the offset.
     */
    protected int finishParse(byte[] data, int offset) {
        if (!constructed || complete) {
            complete = true;
        }
        return offset;
    }
}
