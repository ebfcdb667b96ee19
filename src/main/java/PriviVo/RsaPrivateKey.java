/*
 * Parses a PKCS#1 RSAPrivateKey sequence of nine INTEGERs in DER order, and the public parse
 * throws code 289 when parsing fails.
 */
package PriviVo;

/**
 * RSAPrivateKey ::= SEQUENCE { version, modulus, publicExponent, privateExponent, prime1, prime2,
 * exponent1, exponent2, coefficient } (all INTEGER).
 */
class RsaPrivateKey extends AsnElement {
    IntegerValue version = new IntegerValue();
    IntegerValue modulus = new IntegerValue();
    IntegerValue publicExponent = new IntegerValue();
    IntegerValue privateExponent = new IntegerValue();
    IntegerValue prime1 = new IntegerValue();
    IntegerValue prime2 = new IntegerValue();
    IntegerValue exponent1 = new IntegerValue();
    IntegerValue exponent2 = new IntegerValue();
    IntegerValue coefficient = new IntegerValue();

    RsaPrivateKey() {
        tag = 0x30;
    }

    @Override
    public void parse(byte[] data) {
        parse(data, 0);
        if (!parsed) {
            throw new SftpException(289, "Unable to parse private key");
        }
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        // This order must follow the DER sequence, since each field is read at the offset where
        // the one before ended.
        IntegerValue[] fields = new IntegerValue[]{version, modulus, publicExponent, privateExponent, prime1, prime2,
            exponent1, exponent2, coefficient};
        int next = offset;
        for (int i = 0; i < fields.length; i++) {
            // Each field starts at the offset returned by the previous one.
            next = fields[i].parse(content, next);
            if (!fields[i].parsed) {
                // The first field that fails stops the parse, leaving the later fields unread and
                // the sequence unfinished.
                return next;
            }
        }
        // Only reached after all nine fields have parsed.
        return finishParse(content, next);
    }
}
