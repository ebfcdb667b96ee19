/*
 * Encodes and decodes a tag-48 SEQUENCE holding vf, then optional. encode writes both into a fresh
 * DerWriter, calls writeTag on it and copies its bytes to out. decode reads the fields in the same
 * order, stops at the first one whose present flag is false, and passes the remainder to
 * decodeRest only when both were read.
 */
package PriviVo;

class OutboundCodec extends AsnElement {
    VersionField vf = new VersionField();
    OptionalField optional = new OptionalField();

    public OutboundCodec() {
        this.tag = 48;
    }

    @Override
    public void encode(DerWriter out) throws SftpException {
        DerWriter content = new DerWriter();
        this.vf.encode(content);
        this.optional.encode(content);
        content.writeTag(this.tag);
        out.write(content.toBytes());
    }

    @Override
    protected int decode(byte[] data, int offset) {
        int position = this.vf.decode(data, offset);
        if (this.vf.present) {
            position = this.optional.decode(data, position);
            if (this.optional.present) {
                position = this.decodeRest(data, position);
            }
        }

        return position;
    }
}
