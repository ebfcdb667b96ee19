package PriviVo;

/**
 * A field of any tag that decode reads from the offset given, like parse.
 */
class VersionField extends AsnElement {
    @Override
    protected int parseFields(byte[] content, int offset) {
        return finishParse(content, content.length);
    }

    @Override
    protected int decode(byte[] data, int offset) {
        return parse(data, offset);
    }
}
