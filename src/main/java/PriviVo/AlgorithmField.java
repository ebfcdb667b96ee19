package PriviVo;

/**
 * A field of the key structure, of any tag, kept as its encoding.
 */
class AlgorithmField extends AsnElement {
}
