package PriviVo;

import java.util.Vector;

/**
 * A SEQUENCE OF elements; the list is also known as items.
 */
class SequenceBase extends Asn1SetBase {
    protected final Vector<Object> items = elements;

    SequenceBase() {
        tag = 0x30;
    }
}
