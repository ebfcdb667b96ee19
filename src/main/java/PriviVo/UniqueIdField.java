package PriviVo;

/**
 * A field of the key structure, of any tag, kept as its encoding.
 */
class UniqueIdField extends AsnElement {
}
