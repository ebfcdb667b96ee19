/*
 * Parses EncryptedData: the version integer, then the encrypted content through EncryptedKeyBag.
 * The element completes only when both parse; otherwise the offset reached is returned.
 */
package PriviVo;

/**
 * EncryptedData ::= SEQUENCE { version INTEGER, encryptedContentInfo EncryptedContentInfo }.
 */
class EncryptedBagValue extends AsnElement {
    IntegerValue version = new IntegerValue();
    EncryptedKeyBag body = new EncryptedKeyBag();

    EncryptedBagValue() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = version.parse(content, offset);
        if (version.parsed) {
            next = body.parse(content, next);
            if (body.parsed) {
                return finishParse(content, next);
            }
        }
        return next;
    }
}
