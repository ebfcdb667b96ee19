package PriviVo;

import java.util.Vector;

/**
 * A SET OF (or SEQUENCE OF) elements: parse reads every element of the content through
 * newElement, encode writes them back in order.
 */
class Asn1SetBase extends AsnElement {
    protected Vector<Object> elements = new Vector<Object>();

    Asn1SetBase() {
        tag = 0x31;
    }

    /**
     * A new element of the kind the set holds.
     */
    protected AsnElement newElement() {
        return new AsnElement();
    }

    @Override
    protected int parseFields(byte[] content, int offset) {
        elements.clear();
        while (offset < content.length) {
            AsnElement element = newElement();
            int next = element.parse(content, offset);
            if (!element.parsed || next <= offset) {
                return offset;
            }
            elements.add(element);
            offset = next;
        }
        return finishParse(content, offset);
    }

    @Override
    public void encode(DerWriter writer) throws SftpException {
        DerWriter content = new DerWriter();
        for (int i = 0; i < elements.size(); i++) {
            ((AsnElement) elements.get(i)).encodeTo(content);
        }
        content.writeTag(tag);
        writer.write(content.toBytes());
    }

    int size() {
        return elements.size();
    }

    AsnElement get(int index) {
        return (AsnElement) elements.get(index);
    }
}
