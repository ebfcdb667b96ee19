package PriviVo;

/**
 * A SEQUENCE kept as its content.
 */
class Asn1Sequence extends Asn1Element {
    Asn1Sequence() {
        tag = 0x30;
    }
}
