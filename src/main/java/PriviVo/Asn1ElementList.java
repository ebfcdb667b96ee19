/*
 * Reads and writes a SEQUENCE OF elements of any type. decodeContent rebuilds elements from the
 * content, one element per loop pass. encode writes them back in list order under this element's
 * tag.
 */
package PriviVo;

import java.util.Vector;

/**
 * A SEQUENCE OF elements of any type.
 */
class Asn1ElementList extends Asn1Sequence {
    Vector<Asn1Element> elements = new Vector<Asn1Element>();

    @Override
    protected int decodeContent(byte[] buf, int offset) {
        // Clearing first keeps a repeated decode from appending to the elements of an earlier one.
        elements.clear();
        while (offset < buf.length) {
            Asn1Element element = new Asn1AnyElement();
            offset = element.decode(buf, offset);
            elements.add(element);
        }
        return finishDecode(buf, offset);
    }

    @Override
    public void encode(Asn1Buffer out) throws SshException {
        Asn1Buffer inner = new Asn1Buffer();
        for (int i = 0; i < elements.size(); i++) {
            elements.get(i).encode(inner);
        }
        // The elements are written first so that the tag and length can cover their combined size.
        inner.wrap(tag);
        out.append(inner.getEncoded());
    }
}
