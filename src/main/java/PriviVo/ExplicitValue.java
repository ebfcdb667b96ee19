package PriviVo;

/**
 * An explicitly tagged ([0] by default) wrapper around one value; the owner sets value to the
 * element the content holds before parsing.
 */
class ExplicitValue extends AsnElement {
    AsnElement value = new BytesValue();

    ExplicitValue() {
        tag = 0xA0;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = value.parse(content, offset);
        return value.parsed ? finishParse(content, next) : next;
    }

    @Override
    public void encode(DerWriter writer) throws SftpException {
        DerWriter content = new DerWriter();
        value.encodeTo(content);
        content.writeTag(tag);
        writer.write(content.toBytes());
    }
}
