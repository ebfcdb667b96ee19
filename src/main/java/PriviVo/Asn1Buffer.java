package PriviVo;

import java.io.ByteArrayOutputStream;

/**
 * DER buffer: written element by element (append, writeElement, wrap), or read element by element
 * from the data it was built over (readTag, readLength, readValue, skip).
 */
class Asn1Buffer {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] input = SshBase.EMPTY;
    private int position = 0;
    private int lastTag = -1;

    Asn1Buffer() {
    }

    /**
     * A buffer that reads the DER data.
     */
    Asn1Buffer(byte[] data) {
        input = (data == null) ? SshBase.EMPTY : data;
    }

    /**
     * Reads the tag of the next element.
     */
    int readTag() {
        if (position >= input.length) {
            throw new SshException(280, "Unexpected end of ASN.1 data.");
        }
        lastTag = input[position++] & 0xff;
        return lastTag;
    }

    /**
     * Reads a definite DER length.
     */
    int readLength() {
        int[] length = readLength(input, position);
        position = length[1];
        return length[0];
    }

    /**
     * Reads the next element and returns its content; its tag is then getLastTag().
     */
    byte[] readValue() {
        readTag();
        int length = readLength();
        if (length < 0 || position + length > input.length) {
            throw new SshException(280, "Invalid ASN.1 element length.");
        }
        byte[] value = StringUtil.copy(input, position, length);
        position += length;
        return value;
    }

    /**
     * Skips the next element.
     */
    void skip() {
        readValue();
    }

    int getLastTag() {
        return lastTag;
    }

    boolean hasMore() {
        return position < input.length;
    }

    /**
     * The length at offset and the offset after it.
     */
    static int[] readLength(byte[] data, int offset) {
        if (offset >= data.length) {
            throw new SshException(280, "Unexpected end of ASN.1 data.");
        }
        int first = data[offset++] & 0xff;
        if (first < 0x80) {
            return new int[]{first, offset};
        }
        int count = first & 0x7f;
        if (count == 0 || count > 4 || offset + count > data.length) {
            throw new SshException(280, "Invalid ASN.1 length.");
        }
        int length = 0;
        for (int i = 0; i < count; i++) {
            length = (length << 8) | (data[offset++] & 0xff);
        }
        return new int[]{length, offset};
    }

    /**
     * The tag, content length and content offset of the element at offset.
     */
    static int[] readHeader(byte[] data, int offset) {
        if (offset >= data.length) {
            throw new SshException(280, "Unexpected end of ASN.1 data.");
        }
        int tag = data[offset] & 0xff;
        int[] length = readLength(data, offset + 1);
        if (length[0] < 0 || length[1] + length[0] > data.length) {
            throw new SshException(280, "Invalid ASN.1 element length.");
        }
        return new int[]{tag, length[0], length[1]};
    }

    /**
     * The DER header (tag and length) for content of the given size.
     */
    static byte[] header(int tag, int length) {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(tag);
        if (length < 0x80) {
            h.write(length);
        }
        else {
            int count = (length > 0xffffff) ? 4 : (length > 0xffff) ? 3 : (length > 0xff) ? 2 : 1;
            h.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                h.write(length >>> (i * 8));
            }
        }
        return h.toByteArray();
    }

    /**
     * Appends encoded bytes as they are.
     */
    void append(byte[] data) {
        if (data != null) {
            out.write(data, 0, data.length);
        }
    }

    /**
     * Appends one element: tag, length and the value.
     */
    void writeElement(byte[] value, int tag) {
        if (value == null) {
            value = SshBase.EMPTY;
        }
        append(header(tag, value.length));
        append(value);
    }

    /**
     * Makes everything written so far the content of one element with the tag.
     */
    void wrap(int tag) {
        byte[] content = out.toByteArray();
        out = new ByteArrayOutputStream();
        writeElement(content, tag);
    }

    byte[] getEncoded() {
        return out.toByteArray();
    }

    /**
     * Appends an OBJECT IDENTIFIER (tag 6) for the dotted text.
     */
    void writeOid(String oid) {
        String[] parts = StringUtil.split(oid, ".");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write((int) (Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1])));
        for (int i = 2; i < parts.length; i++) {
            long v = Long.parseLong(parts[i]);
            int n = 0;
            byte[] tmp = new byte[10];
            do {
                tmp[n++] = (byte) (v & 0x7f);
                v >>>= 7;
            } while (v != 0);
            for (int j = n - 1; j >= 0; j--) {
                body.write(tmp[j] | (j > 0 ? 0x80 : 0));
            }
        }
        writeElement(body.toByteArray(), 6);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
