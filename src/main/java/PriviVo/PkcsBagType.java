/*
 * Parses a CertBag sequence: the type OID, then an explicit [0] holding an OCTET STRING.
 */
package PriviVo;

/**
 * CertBag ::= SEQUENCE { certId OBJECT IDENTIFIER, certValue [0] EXPLICIT OCTET STRING }.
 */
class PkcsBagType extends AsnElement {
    ObjectId typeId = new ObjectId();
    ExplicitValue content = new ExplicitValue();

    PkcsBagType() {
        tag = 0x30;
        // Sets the OCTET STRING that the explicit [0] wrapper parses inside it.
        content.value = new OctetStringValue();
    }

    @Override
    protected int parseFields(byte[] data, int offset) {
        int next = typeId.parse(data, offset);
        if (typeId.parsed) {
            next = content.parse(data, next);
            if (content.parsed) {
                return finishParse(data, next);
            }
        }
        return next;
    }
}
