package PriviVo;

/**
 * An INTEGER; its content octets are in bytes.
 */
class IntegerValue extends AsnElement {
    IntegerValue() {
        tag = 2;
    }
}
