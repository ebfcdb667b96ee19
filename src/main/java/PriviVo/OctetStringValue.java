package PriviVo;

/**
 * An OCTET STRING.
 */
class OctetStringValue extends BytesValue {
    OctetStringValue() {
        tag = 4;
    }
}
