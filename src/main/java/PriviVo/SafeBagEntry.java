package PriviVo;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY }. The body
 * holds an OctetStringValue for PKCS#7 data and an EncryptedBagValue for encrypted data.
 */
class SafeBagEntry extends AsnElement {
    ObjectId contentType = new ObjectId();
    ExplicitValue body = new ExplicitValue();

    SafeBagEntry() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = contentType.parse(content, offset);
        if (!contentType.parsed) {
            return next;
        }
        if (contentType.oid.equals("1.2.840.113549.1.7.1")) {
            body.value = new OctetStringValue();
        }
        else if (contentType.oid.equals("1.2.840.113549.1.7.6")) {
            body.value = new EncryptedBagValue();
        }
        else {
            body.value = new BytesValue();
        }
        next = body.parse(content, next);
        return body.parsed ? finishParse(content, next) : next;
    }
}
