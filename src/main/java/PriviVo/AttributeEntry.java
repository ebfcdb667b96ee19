/*
 * Parses an Attribute by reading the OID, then the value set from the offset after it; only when
 * both parse is the entry marked read.
 */
package PriviVo;

/**
 * Attribute ::= SEQUENCE { attrId OBJECT IDENTIFIER, attrValues SET OF ANY }.
 */
class AttributeEntry extends AsnElement {
    ObjectId id = new ObjectId();
    SetOfAttributeValues values = new SetOfAttributeValues();

    AttributeEntry() {
        tag = 0x30;
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        int next = id.parse(content, offset);
        if (id.parsed) {
            next = values.parse(content, next);
            if (values.parsed) {
                return finishParse(content, next);
            }
        }
        // On failure the offset reached so far is returned, and parsed stays false.
        return next;
    }
}
