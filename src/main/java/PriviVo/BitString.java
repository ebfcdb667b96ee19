package PriviVo;

/**
 * A BIT STRING; data is its content, starting with the count of unused bits.
 */
class BitString extends AsnElement {
    byte[] data = SshBase.EMPTY;

    BitString() {
        tag = 3;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        data = content;
        return finishParse(content, content.length);
    }
}
