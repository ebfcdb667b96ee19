package PriviVo;

/**
 * An element of any tag; the base of the optional DER elements.
 */
class Asn1Base extends Asn1Element {
}
