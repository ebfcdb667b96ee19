/*
 * Parses a PKCS#1 RSAPublicKey sequence: modulus, then publicExponent from the offset where
 * modulus ended.
 */
package PriviVo;

/**
 * RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }.
 */
class RsaPublicKeyParser extends AsnElement {
    IntegerValue modulus = new IntegerValue();
    IntegerValue publicExponent = new IntegerValue();

    RsaPublicKeyParser() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = modulus.parse(content, offset);
        if (modulus.parsed) {
            next = publicExponent.parse(content, next);
            if (publicExponent.parsed) {
                return finishParse(content, next);
            }
        }
        // A failed field returns its offset without finishing the sequence.
        return next;
    }
}
