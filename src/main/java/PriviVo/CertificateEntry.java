package PriviVo;

/**
 * A certificate of a PKCS#12 store with its local key id (hex) and friendly name.
 */
class CertificateEntry {
    String keyId = "";
    String friendlyName = "";
    CertificateHolder certificate = null;
}
