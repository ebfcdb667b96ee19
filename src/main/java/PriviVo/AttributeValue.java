package PriviVo;

/**
 * One value of an attribute, of any type; after parsing, tag is the tag read.
 */
class AttributeValue extends AsnElement {
    @Override
    public int parse(byte[] data, int offset) {
        int end = super.parse(data, offset);
        if (parsed) {
            tag = decodedTag;
        }
        return end;
    }
}
