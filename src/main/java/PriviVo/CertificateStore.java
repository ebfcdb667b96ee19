/*
 * Declares the calls KeyStoreEntry makes on a store. In BaseCertificateStore, open loads the data
 * first, and the lookups then answer from that loaded state.
 */
package PriviVo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A source of certificates and keys that KeyStoreEntry reads one entry from.
 */
interface CertificateStore {
    void open(int storeType, byte[] data, String password);

    SshSessionConfig findEntry(String alias, byte[] certificate);

    Certificate[] getChain(String entry);

    String getIssuerName(String entry);

    boolean isTrustedEntry(String entry);

    String describeKey(String alias, byte[] certificate);

    /**
     * BaseCertificateStore answers 1 for RSA, 2 for DSA and -1 otherwise.
     */
    int detectKeyType();

    PrivateKey loadPrivateKey(String entry, String password);

    PublicKey loadPublicKey(String alias, byte[] certificate);

    X509Certificate getCertificate();
}
