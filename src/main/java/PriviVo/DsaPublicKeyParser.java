package PriviVo;

/**
 * The DSA public value y, an INTEGER.
 */
class DsaPublicKeyParser extends IntegerValue {
}
