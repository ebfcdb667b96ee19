/*
 * Reads an X.509 certificate as a DER element. The generic parse finds its extent, then the whole
 * element, header included, is copied to encoded and handed to the JCA's X.509 factory.
 */
package PriviVo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate read from its DER encoding; the JCA's CertificateFactory does the parsing.
 */
class CertificateHolder extends AsnElement {
    X509Certificate certificate = null;
    byte[] encoded = SshBase.EMPTY;

    CertificateHolder() {
        tag = 0x30;
    }

    @Override
    public int parse(byte[] data, int offset) {
        int end = super.parse(data, offset);
        if (parsed) {
            // end - offset spans tag, length and content, which is the form the factory reads;
            // bytes holds only the content.
            encoded = StringUtil.copy(data, offset, end - offset);
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
            }
            catch (Exception e) {
                // A certificate the factory rejects throws here instead of leaving the element
                // absent.
                throw new SftpException(e, 271, "Cannot read certificate: " + SftpException.describe(e));
            }
        }
        return end;
    }
}
