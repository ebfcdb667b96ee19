package PriviVo;

/**
 * An element of any tag, kept as its content.
 */
class Asn1AnyElement extends Asn1Element {
}
