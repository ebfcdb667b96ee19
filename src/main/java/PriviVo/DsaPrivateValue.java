package PriviVo;

/**
 * The DSA private value x, an INTEGER.
 */
class DsaPrivateValue extends IntegerValue {
}
