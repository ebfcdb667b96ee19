package PriviVo;

/**
 * Shared constant values.
 */
class Constants {
    /**
     * When set, every store type is read through CertificateStore2 (the JDK's KeyStore for
     * PKCS#12, BaseCertificateStore for types 6 and above). Set, as the JDK reads the PBES2/AES
     * PKCS#12 files keytool writes, which PfxCertificateStore's PBE schemes don't cover.
     */
    static boolean useDefaultStore = true;
    static final byte[] empty = new byte[0];
    static final byte[] DEFAULT_BYTES = empty;
}
