package PriviVo;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

/**
 * A store holding one public key or certificate: store type 10 is an SSH public key blob
 * ("ssh-rsa" or "ssh-dss"), other types an X.509 certificate (DER or PEM), read through the JCA.
 * Subclasses holding several certificates (PKCS#12) put them in certificateList.
 *
 * KeyStoreEntry calls the CertificateStore names; each hands on to the store's own name, which
 * the subclasses override: open to load, findEntry to loadCertificate, getChain to
 * getCertificateChain, getIssuerName to getAlias and getCertificateAlias, isTrustedEntry to
 * isKeyEntry and hasEntry, describeKey to exportPublicKey, detectKeyType to getStatus and
 * getKeyType, loadPrivateKey to getPrivateKey, loadPublicKey to getPublicKey.
 */
public class BaseCertificateStore implements CertificateStore {
    protected static final byte[] EMPTY_BYTES = SshBase.EMPTY;
    protected static final char[] EMPTY_CHARS = new char[0];
    protected int storeType = 0;
    // the store data as given
    protected byte[] storeBytes = SshBase.EMPTY;
    // the store data as text (ISO-8859-1), or the file name
    protected String storeContent = "";
    protected String storePassword = "";
    protected String password = "";
    // JCA provider name for the KeyStore, "" for the default
    protected String storeProvider = "";
    protected boolean autoReset = false;
    // the subject searched for and the certificate data given to loadCertificate
    protected String certSubject = "";
    protected byte[] certEncoded = SshBase.EMPTY;
    // CertificateEntry objects of a store with several certificates
    protected Vector<Object> certificateList = new Vector<Object>();
    protected PublicKey publicKey = null;
    protected X509Certificate certificate = null;

    // The names KeyStoreEntry calls.

    public void open(int storeType, byte[] data, String password) {
        load(storeType, data, password);
    }

    public SshSessionConfig findEntry(String alias, byte[] certificateBytes) {
        return loadCertificate(alias, certificateBytes);
    }

    public Certificate[] getChain(String entry) {
        return getCertificateChain(entry);
    }

    public String getIssuerName(String entry) {
        return getAlias(entry);
    }

    public boolean isTrustedEntry(String entry) {
        return isKeyEntry(entry);
    }

    public String describeKey(String alias, byte[] certificateBytes) {
        return exportPublicKey(alias, certificateBytes);
    }

    public int detectKeyType() {
        return getStatus();
    }

    public PrivateKey loadPrivateKey(String entry, String password) {
        return getPrivateKey(entry, password);
    }

    public PublicKey loadPublicKey(String alias, byte[] certificateBytes) {
        return getPublicKey(alias, certificateBytes);
    }

    // The store's own names.

    public void load(int storeType, byte[] data, String password) {
        this.storeType = storeType;
        this.storeBytes = (data == null) ? SshBase.EMPTY : data;
        this.storeContent = StringUtil.toText(storeBytes);
        this.storePassword = password;
        this.password = password;
        if (storeBytes.length == 0) {
            return;
        }
        if (storeType == 10) {
            publicKey = parseSshKey(storeBytes);
        }
        else {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(storeBytes));
                publicKey = certificate.getPublicKey();
            }
            catch (Exception e) {
                throw new SftpException(e, 271, "Cannot read certificate: " + SftpException.describe(e));
            }
        }
    }

    /**
     * Reads an SSH public key blob: its type name, then e and n (RSA) or p, q, g and y (DSA).
     */
    static PublicKey parseSshKey(byte[] blob) {
        SftpPacket p = new SftpPacket(blob);
        String type = p.readString();
        try {
            if (type.equals("ssh-rsa")) {
                BigInteger e = new BigInteger(p.readBytes());
                BigInteger n = new BigInteger(p.readBytes());
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
            }
            if (type.equals("ssh-dss")) {
                BigInteger prime = new BigInteger(p.readBytes());
                BigInteger q = new BigInteger(p.readBytes());
                BigInteger g = new BigInteger(p.readBytes());
                BigInteger y = new BigInteger(p.readBytes());
                return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, prime, q, g));
            }
        }
        catch (Exception e) {
            throw new SftpException(e, 271, "Cannot read " + type + " key: " + SftpException.describe(e));
        }
        throw new SftpException(271, "Key type \"" + type + "\" is not supported.");
    }

    /**
     * Describes the certificate: for a store with several, the one findAlias selects; its local
     * key id is then the entry's passphrase (the alias of its key).
     */
    public SshSessionConfig loadCertificate(String alias, byte[] certificateBytes) {
        SshSessionConfig entry = new SshSessionConfig();
        entry.setPassphrase(alias);
        if (certificateList.size() > 0) {
            String encoded = findAlias(alias, certificateBytes);
            if (encoded == null || encoded.length() == 0) {
                throw new SftpException(272, "Cannot find specified certificate.");
            }
            for (int i = 0; i < certificateList.size(); i++) {
                CertificateEntry item = (CertificateEntry) certificateList.get(i);
                if (encodeCertificate(item.certificate).equals(encoded)) {
                    certificate = item.certificate.certificate;
                    publicKey = publicKeyOf(item.certificate);
                    entry.setPassphrase(item.keyId);
                    break;
                }
            }
        }
        entry.setFingerprint(publicKey == null ? "" : publicKey.getAlgorithm());
        if (certificate != null) {
            try {
                entry.setData(certificate.getEncoded());
            }
            catch (Exception ignored) {
            }
            entry.setCipher(certificate.getSubjectX500Principal().getName());
            entry.setAlgorithm(certificate.getSigAlgName());
            entry.setMac(certificate.getSerialNumber().toString(16));
        }
        else {
            entry.setData(storeBytes);
        }
        return entry;
    }

    /**
     * The encoded certificate (as text) of the entry of certificateList whose subject contains
     * subject ("*" for any; the last match wins) or whose key algorithm is named in the data.
     */
    public String findAlias(String subject, byte[] data) {
        CertificateEntry found = null;
        for (int i = 0; i < certificateList.size(); i++) {
            CertificateEntry entry = (CertificateEntry) certificateList.get(i);
            if (subject.equals("*") || aliasOf(entry.certificate).indexOf(subject) > -1
                || StringUtil.matches(data, keyAlgorithmOf(entry.certificate))) {
                found = entry;
            }
        }
        return (found == null) ? "" : encodeCertificate(found.certificate);
    }

    public Certificate[] getCertificateChain(String entry) {
        return (certificate == null) ? new Certificate[0] : new Certificate[]{certificate};
    }

    public String getAlias(String entry) {
        return getCertificateAlias(entry);
    }

    /**
     * The issuer of the certificate.
     */
    public String getCertificateAlias(String entry) {
        return (certificate == null) ? "" : certificate.getIssuerX500Principal().getName();
    }

    public boolean isKeyEntry(String entry) {
        return hasEntry(entry);
    }

    /**
     * True when the entry has a private key; this store holds none.
     */
    public boolean hasEntry(String entry) {
        return false;
    }

    public String exportPublicKey(String alias, byte[] certificateBytes) {
        if (publicKey instanceof RSAPublicKey) {
            return "RSA " + ((RSAPublicKey) publicKey).getModulus().bitLength();
        }
        if (publicKey instanceof DSAPublicKey) {
            return "DSA " + ((DSAPublicKey) publicKey).getParams().getP().bitLength();
        }
        return (publicKey == null) ? "" : publicKey.getAlgorithm();
    }

    public int getStatus() {
        return getKeyType();
    }

    /**
     * 1 for RSA, 2 for DSA, -1 otherwise.
     */
    public int getKeyType() {
        if (publicKey instanceof RSAPublicKey) {
            return 1;
        }
        if (publicKey instanceof DSAPublicKey) {
            return 2;
        }
        return -1;
    }

    public PrivateKey getPrivateKey(String entry, String password) {
        return null;
    }

    public PublicKey getPublicKey(String alias, byte[] certificateBytes) {
        return publicKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Clears the loaded certificate.
     */
    public void reset() {
        certificate = null;
        publicKey = null;
    }

    public void setAutoReset(boolean value) {
        autoReset = value;
    }

    /**
     * An entry for each certificate of the store whose subject contains alias ("*" for all).
     */
    public KeyStoreEntry[] listSubjects(String alias) {
        Vector<KeyStoreEntry> result = new Vector<KeyStoreEntry>();
        if (certificateList.size() > 0) {
            for (int i = 0; i < certificateList.size(); i++) {
                String subject = aliasOf(((CertificateEntry) certificateList.get(i)).certificate);
                if (alias == null || alias.equals("*") || subject.indexOf(alias) > -1) {
                    result.add(new KeyStoreEntry(storeType, storeBytes, storePassword, subject));
                }
            }
        }
        else if (certificate != null || publicKey != null) {
            result.add(new KeyStoreEntry(storeType, storeBytes, storePassword, alias));
        }
        return result.toArray(new KeyStoreEntry[0]);
    }

    // Helpers over the certificates of certificateList.

    protected String aliasOf(CertificateHolder holder) {
        return (holder == null || holder.certificate == null) ? "" : holder.certificate.getSubjectX500Principal().getName();
    }

    protected String keyAlgorithmOf(CertificateHolder holder) {
        return (holder == null || holder.certificate == null) ? "" : holder.certificate.getPublicKey().getAlgorithm();
    }

    protected String encodeCertificate(CertificateHolder holder) {
        return (holder == null) ? "" : StringUtil.toText(holder.encoded);
    }

    protected PublicKey publicKeyOf(CertificateHolder holder) {
        return (holder == null || holder.certificate == null) ? null : holder.certificate.getPublicKey();
    }
}
