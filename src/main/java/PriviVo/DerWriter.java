package PriviVo;

/**
 * The DER buffer under the names the AsnElement encoders use.
 */
class DerWriter extends Asn1Buffer {
    DerWriter() {
        super();
    }

    void write(byte[] data) {
        append(data);
    }

    /**
     * Makes everything written so far the content of one element with the tag.
     */
    void writeTag(int tag) {
        wrap(tag);
    }

    void writeHeader(int tag) {
        wrap(tag);
    }

    byte[] toBytes() {
        return getEncoded();
    }

    byte[] getBytes() {
        return getEncoded();
    }
}
