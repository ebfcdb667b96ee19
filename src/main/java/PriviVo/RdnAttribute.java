package PriviVo;

/**
 * One attribute of a relative distinguished name: SEQUENCE { type, value }.
 */
class RdnAttribute extends AsnElement {
    RdnAttribute() {
        tag = 0x30;
    }
}
