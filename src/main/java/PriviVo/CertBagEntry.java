package PriviVo;

/**
 * SafeBag ::= SEQUENCE { bagId OBJECT IDENTIFIER, bagValue [0] EXPLICIT ANY, bagAttributes SET OF
 * Attribute OPTIONAL }. The body holds a PkcsBagType for a certificate bag and an EncryptedKeyBag
 * for a shrouded key bag.
 */
class CertBagEntry extends AsnElement {
    ObjectId bagId = new ObjectId();
    ExplicitValue body = new ExplicitValue();
    AttributeList attributes = new AttributeList();

    CertBagEntry() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = bagId.parse(content, offset);
        if (!bagId.parsed) {
            return next;
        }
        if (bagId.oid.equals("1.2.840.113549.1.12.10.1.3")) {
            body.value = new PkcsBagType();
        }
        else if (bagId.oid.equals("1.2.840.113549.1.12.10.1.2")) {
            body.value = new EncryptedKeyBag();
        }
        else {
            body.value = new BytesValue();
        }
        next = body.parse(content, next);
        if (!body.parsed) {
            return next;
        }
        if (next < content.length) {
            next = attributes.parse(content, next);
        }
        return finishParse(content, next);
    }
}
