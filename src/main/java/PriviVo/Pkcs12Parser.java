/*
 * Parses a DER PFX sequence of version, authSafe and optional macData, where each field's parse
 * returns the offset after it.
 */
package PriviVo;

/**
 * PFX ::= SEQUENCE { version INTEGER, authSafe ContentInfo, macData MacData OPTIONAL }; root is
 * the authSafe.
 */
class Pkcs12Parser extends AsnElement {
    IntegerValue version = new IntegerValue();
    SafeBagEntry root = new SafeBagEntry();
    AsnElement macData = new AsnElement();

    Pkcs12Parser() {
        tag = 0x30;
    }

    @Override
    public void parse(byte[] data) {
        int end = parse(data, 0);
        // The whole input must be one PFX, so trailing bytes fail too.
        if (!parsed || end != data.length) {
            throw new SftpException(271, "Invalid PKCS#12 data.");
        }
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = version.parse(content, offset);
        if (!version.parsed) {
            // Stops at the first field that fails, without finishing the sequence.
            return next;
        }
        next = root.parse(content, next);
        if (!root.parsed) {
            return next;
        }
        // macData is read only when bytes remain after the authSafe.
        if (next < content.length) {
            next = macData.parse(content, next);
        }
        return finishParse(content, next);
    }
}
