package PriviVo;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * JCA helpers of the certificate stores.
 */
class CertificateUtils {
    /**
     * The hex digest of data: MD5, SHA1 or SHA256.
     */
    static String computeHash(String algorithm, byte[] data) {
        try {
            String name = algorithm.toUpperCase();
            if (name.startsWith("SHA") && !name.startsWith("SHA-")) {
                name = "SHA-" + name.substring(3);
            }
            return StringUtil.toHex(MessageDigest.getInstance(name).digest(data == null ? SshBase.EMPTY : data));
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * A KeyStore for the store type: PKCS12 for 2 and 3, the platform default type otherwise; from
     * the named provider when one is given.
     */
    static KeyStore createKeyStore(int storeType, String provider) throws Exception {
        String type = (storeType == 2 || storeType == 3) ? "PKCS12" : KeyStore.getDefaultType();
        if (provider != null && provider.length() > 0) {
            return KeyStore.getInstance(type, provider);
        }
        return KeyStore.getInstance(type);
    }

    /**
     * The X.509 certificate in the DER or PEM data.
     */
    static X509Certificate parseCertificate(byte[] data) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            throw new SftpException(e, 271, "Cannot read certificate: " + SftpException.describe(e));
        }
    }
}
