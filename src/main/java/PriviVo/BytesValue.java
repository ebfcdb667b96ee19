package PriviVo;

/**
 * An element of any tag whose content octets are used as they are.
 */
class BytesValue extends AsnElement {
}
