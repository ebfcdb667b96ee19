/*
 * Parses a PKCS#8 PrivateKeyInfo sequence field by field, each field starting where the one before
 * ended. The public parse throws code 289 when parsing fails.
 */
package PriviVo;

/**
 * PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, attributes [0] OPTIONAL }.
 */
class PrivateKeyInfo extends AsnElement {
    IntegerValue version = new IntegerValue();
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    OctetStringValue privateKey = new OctetStringValue();

    PrivateKeyInfo() {
        tag = 0x30;
    }

    @Override
    public void parse(byte[] data) {
        parse(data, 0);
        // Only the parsed flag is checked here, not whether all bytes were consumed.
        if (!parsed) {
            throw new SftpException(289, "Unable to parse private key");
        }
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = version.parse(content, offset);
        if (version.parsed) {
            next = algorithm.parse(content, next);
            if (algorithm.parsed) {
                next = privateKey.parse(content, next);
                if (privateKey.parsed) {
                    // The optional attributes field is not read, and finishParse gets the offset
                    // after privateKey.
                    return finishParse(content, next);
                }
            }
        }
        return next;
    }
}
