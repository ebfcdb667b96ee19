package PriviVo;

/**
 * One extension of an X.509 certificate: its OID, its value and whether it is critical.
 */
class CertificateExtension {
    String oid;
    byte[] value;
    boolean critical;

    CertificateExtension(String oid, byte[] value, boolean critical) {
        this.oid = oid;
        this.value = (value == null) ? SshBase.EMPTY : value;
        this.critical = critical;
    }
}
