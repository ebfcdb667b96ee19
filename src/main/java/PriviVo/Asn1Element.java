package PriviVo;

/**
 * One DER element read with decode and written with encode through an Asn1Buffer. The tag is the
 * one expected (-1 takes any); decode reads the element at an offset, keeps its content and hands
 * it to decodeContent, which subclasses with inner elements override; complete is set once the
 * content is read.
 */
class Asn1Element {
    int tag = -1;
    // the tag actually read
    int decodedTag = -1;
    // content octets of the element
    byte[] content = SshBase.EMPTY;
    // set when the last decode read the element completely
    boolean complete = false;
    // whether the element is there (optional elements are set absent until detected)
    private boolean present = true;
    // whether the element is constructed (a sequence or set) or primitive
    private boolean constructed = true;

    Asn1Element() {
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

    void setConstructed(boolean value) {
        constructed = value;
    }

    boolean isConstructed() {
        return constructed;
    }

    /**
     * Reads the element at offset of buf and returns the offset after it. When the tag there is
     * not the one expected, or buf ends, the element is absent and offset is returned.
     */
    int decode(byte[] buf, int offset) {
        complete = false;
        if (buf == null || offset >= buf.length || (tag >= 0 && peekTag(buf, offset) != tag)) {
            present = false;
            return offset;
        }
        int[] header = Asn1Buffer.readHeader(buf, offset);
        decodedTag = header[0];
        content = StringUtil.copy(buf, header[2], header[1]);
        present = true;
        decodeContent(content, 0);
        if (complete) {
            onDecoded();
        }
        return header[2] + header[1];
    }

    /**
     * Reads the inner elements from the content; an element without any takes all of it.
     */
    protected int decodeContent(byte[] buf, int offset) {
        return finishDecode(buf, buf.length);
    }

    /**
     * Marks the element read and returns offset.
     */
    protected int finishDecode(byte[] buf, int offset) {
        complete = true;
        return offset;
    }

    /**
     * Called once the element is read.
     */
    protected void onDecoded() {
    }

    /**
     * The tag at offset, or -1 past the end.
     */
    protected int peekTag(byte[] buf, int offset) {
        return (offset < buf.length) ? (buf[offset] & 0xff) : -1;
    }

    /**
     * Writes tag, length and content.
     */
    public void encode(Asn1Buffer out) throws SshException {
        out.writeElement(content, (tag >= 0) ? tag : decodedTag);
    }
}
