package PriviVo;

import java.util.Vector;

/**
 * SET OF Attribute; the list is also known as list.
 */
class AttributeList extends Asn1SetBase {
    final Vector<Object> list = elements;

    @Override
    protected AsnElement newElement() {
        return new AttributeEntry();
    }
}
