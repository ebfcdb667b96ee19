package PriviVo;

/**
 * One DER element read with parse and written with encode/encodeTo through a DerWriter. The
 * tag is the one expected (-1 takes any); parse reads the element at an offset, keeps its content
 * in bytes and hands it to parseFields, which subclasses with inner fields override.
 */
class AsnElement {
    int tag = -1;
    // the tag actually read
    int decodedTag = -1;
    // content octets of the element
    byte[] bytes = SshBase.EMPTY;
    // set when the last parse read the element completely
    boolean parsed = false;
    // whether the element is there (optional elements are set absent until detected)
    boolean present = true;

    AsnElement() {
    }

    boolean isPresent() {
        return present;
    }

    void setPresent(boolean value) {
        present = value;
    }

    void setTag(int value) {
        tag = value;
    }

    /**
     * Reads the element at offset of data and returns the offset after it. When the tag there is
     * not the one expected, or data ends, the element is absent and offset is returned.
     */
    public int parse(byte[] data, int offset) {
        parsed = false;
        if (data == null || offset >= data.length || (tag >= 0 && peekTag(data, offset) != tag)) {
            present = false;
            return offset;
        }
        int[] header = Asn1Buffer.readHeader(data, offset);
        decodedTag = header[0];
        bytes = StringUtil.copy(data, header[2], header[1]);
        present = true;
        parseFields(bytes, 0);
        return header[2] + header[1];
    }

    public void parse(byte[] data) {
        parse(data, 0);
    }

    /**
     * Reads the inner fields from the content; by default through decode.
     */
    protected int parseFields(byte[] content, int offset) {
        return decode(content, offset);
    }

    /**
     * Decodes the content from offset; an element without inner fields takes all of it.
     */
    protected int decode(byte[] content, int offset) {
        return decodeRest(content, content.length);
    }

    /**
     * Ends decoding at offset.
     */
    protected int decodeRest(byte[] content, int offset) {
        return finishParse(content, offset);
    }

    /**
     * Marks the element read and returns offset.
     */
    protected int finishParse(byte[] content, int offset) {
        parsed = true;
        return offset;
    }

    /**
     * The tag at offset, or -1 past the end.
     */
    protected int peekTag(byte[] data, int offset) {
        return (offset < data.length) ? (data[offset] & 0xff) : -1;
    }

    /**
     * Writes tag, length and content.
     */
    public void encode(DerWriter writer) throws SftpException {
        writer.writeElement(bytes, (tag >= 0) ? tag : decodedTag);
    }

    public void encodeTo(DerWriter writer) throws SftpException {
        encode(writer);
    }

    /**
     * The DER encoding of the element.
     */
    byte[] getEncoded() {
        DerWriter writer = new DerWriter();
        encodeTo(writer);
        return writer.toByteArray();
    }

    /**
     * The content read as a big-endian signed integer.
     */
    int intValue() {
        return new java.math.BigInteger(bytes.length == 0 ? new byte[1] : bytes).intValue();
    }
}
