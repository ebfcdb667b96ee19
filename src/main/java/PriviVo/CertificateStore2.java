package PriviVo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

/**
 * A certificate store to manage the data within a certificate store file
 */

public class CertificateStore2 extends BaseCertificateStore implements
        CertificateStore {

    /** The Java KeyStore object */
    private KeyStore keyStore = null;

    /** The currently loaded certificate */
    private X509Certificate certificate = null;

    /** The alias of the store, cleared on reset */
    protected String storeAlias = "";

    /** The data the store was opened from */
    private byte[] storeData = EMPTY_BYTES;

    /** Collection of entries. */
    private Vector entries = new Vector();

    /**
     * Set the auto reset flag, clearing the loaded store when it is enabled.
     * 
     * @param newAutoReset
     *            The new autoReset value.
     */
    @Override
    public void setAutoReset(boolean newAutoReset) {
        // clear the store when auto reset is enabled
        if (newAutoReset) {
            // Reset runs before the base is told, so enabling auto reset drops the KeyStore, the
            // cached certificate and the alias at once. Disabling it keeps whatever is loaded.
            reset();
        }
        // send update message to base
        super.setAutoReset(newAutoReset);
    }

    /**
     * Get the Certificate object.
     * 
     * @return The Certificate object.
     */
    @Override
    public X509Certificate getCertificate() {
        // check for lazy initialization
        if (certificate == null) {
            // A null or empty encoding leaves the result null. Once parsed, the cached object is
            // returned until reset() or describeCertificate replaces it, even if certEncoded
            // changes meanwhile.
            if (certEncoded != null && certEncoded.length > 0) {
                // create the certificate
                certificate = CertificateUtils.parseCertificate(certEncoded);
            }
        }
        // return what we have, which is hopefully a valid certificate object
        return certificate;
    }

    /**
     * Get the status of this certificate store.
     * 
     * @return The certificate status.
     */
    @Override
    public int getStatus() {
        // check if this is a new crypto object
        return ((storeType >= 6) ? super.getStatus()
                : ((certificate != null) ? -1 : 0));
    }

    /**
     * List the loaded certificates.
     * 
     * @return An array of KeyStoreEntry objects.
     * @param alias
     *            The alias of the certificate to list.
     */
    @Override
    public KeyStoreEntry[] listSubjects(String alias) {
        // check if this is a new crypto object
        if (storeType >= 6)
            return super.listSubjects(alias);
        // make a vector to hold the local certificates
        Vector outputCerts = new Vector();

        // build the certificate chain from the alias specified
        Certificate[] myChain = getCertificateChain(alias);

        // convert all certificates in a chain
        for (int ii = 0; myChain != null && ii < myChain.length; ii++) {
            // check certificate type
            if (myChain[ii] instanceof X509Certificate) {
                // log the subject DN of this certificate in the chain
                outputCerts.add(new KeyStoreEntry(storeType, storeData, storePassword,
                        ((X509Certificate) myChain[ii]).getSubjectDN()
                                .getName()));
            }
        }

        // convert the vector into an array
        return (KeyStoreEntry[]) outputCerts.toArray(new KeyStoreEntry[0]);
    }

    /**
     * Open a certificate store from the supplied byte array, using the
     * supplied password and type.
     * 
     * @param type
     *            The type of the certificate store to open.
     * @param data
     *            The bytes to load.
     * @param newPassword
     *            The password for the certificate store.
     */
    @Override
    public void open(int type, byte[] data, String newPassword) {

        // Types 6 and above go wholly to the base class; keyStore, storeType, storeData and
        // storePassword are not touched by this class on that path.
        if (type >= 6) {
            super.open(type, data, newPassword);
            return;
        }
        // reset any in-memory storage
        reset();

        // check the new type for unsupported formats
        if (type < 2)
            throw new SftpException(
                    702,
                    "Functionality not available: cannot open certificate store type \""
                            + type + "\" in Java.");

        // Declared outside the try so the finally block can close it whichever case opened it.
        InputStream stream = null;

        // Every failure in this block, including the empty-password rejection below, reaches the
        // caller as code 271 with the cause's description. storeType, storeData and storePassword
        // change only after a successful load, so a failed open keeps their previous values while
        // the cached certificate and alias are already cleared.
        try {

            // based upon the format
            switch (type) {

            // the data holds a file name
            case 2:
            // Types 2 and 4 read the store from the file whose name is the data bytes taken as a
            // string.
            case 4:
                // create a local string to hold the filename
                String filename;

                // convert the binary input to a valid string filename
                filename = StringUtil.bytesToString(data);

                // prime the stream with this file
                stream = new FileInputStream(filename);
                break;

            // the data holds the store itself
            case 3:
            // Types 3 and 5 read the store from the data bytes themselves.
            case 5:

                // create a stream from the data
                stream = new ByteArrayInputStream(data);
                break;
            }

            // create the store based on the type specified
            keyStore = CertificateUtils.createKeyStore(type, storeProvider);

            // make sure a valid password was entered
            if ((newPassword != null) && (newPassword.length() > 0)) {
                // load the keystore object from the stream and password
                keyStore.load(stream, newPassword.toCharArray());
            } else {
                // check if this is a PFX variant
                if ((type == 2) || (type == 3)) {
                    // error, can't use an empty password for PFX streams
                    throw new SftpException(
                            271,
                            "Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores."); //$NON-NLS-1$
                } else {
                    // load the keystore object from the stream
                    keyStore.load(stream, null);
                }
            }
        } catch (Exception e) {
            // bubble up exceptions
            throw new SftpException(
                    271,
                    ("Cannot open certificate store: " + SftpException.describe(e)));
        } finally {
            // close and dispose of any open streams
            if (stream != null) {
                // Close errors are dropped so they never replace an exception already leaving the
                // try.
                try {
                    stream.close();
                } catch (IOException ex) {
                } ;
            }
        }
        // save the store type
        storeType = type;
        // save off the store contents
        storeData = data;
        // store the password entered by the user
        storePassword = newPassword;
        // update with the object properties
        storeProvider = storeProvider;
    }

    /**
     * Load a certificate from the store into the memory of the object.
     * 
     * @param subject
     *            The subject to search for.
     * @param data
     *            The certificate's bytes.
     * @return The description of the certificate.
     */
    @Override
    public SshSessionConfig loadCertificate(String subject, byte[] data) {
        // store the subject
        certSubject = subject;
        // store the raw certificate data
        certEncoded = StringUtil.copyBytes(data);
        // check if this is a new style crypto object
        if (storeType >= 6)
            return super.loadCertificate(subject, data);

        // try to find the certificate using the specified subject, or the
        // data and return a description of it
        return describeCertificate(findCertificate("", "", subject, data));
    }

    /**
     * Find the certificate that matches the search criteria in the
     * certificate store.
     * 
     * @return An X509Certificate object
     * @param issuerDN
     *            The distinguished name of the certificate issuer
     * @param issuerSerial
     *            The serial number of the certificate
     * @param subjectDN
     *            Text contained in the distinguished name of the certificate
     *            subject, or "*" for any
     * @param thumbprint
     *            Binary data matched against the encoded certificate
     */
    public X509Certificate findCertificate(String issuerDN,
            String issuerSerial, String subjectDN, byte[] thumbprint) {
        // create a local certificate object
        X509Certificate findCert = null;
        // check for valid search method argument
        if ((keyStore == null)
                || ((issuerDN == null || issuerDN.length() == 0)
                        || (issuerSerial == null || issuerSerial.length() == 0))
                && (subjectDN == null || subjectDN.length() == 0)
                && (thumbprint == null || thumbprint.length == 0)) {
            // return the null object, do not allow incorrect parameters to be
            // passed to this method
            return findCert;
        }
        // check if we were given a subject to search for
        if (subjectDN != null) {
            // convert the search string to lowercase
            subjectDN = subjectDN.toLowerCase();
        }
        // Entries are visited in KeyStore alias order and the first match wins. For each entry,
        // issuer DN plus serial is used when both are given, otherwise the subject text; the
        // thumbprint is then checked either way. Entries that are neither key nor certificate
        // entries, or whose certificate isn't X.509, are skipped. Null comes back only from the
        // guard above (no store, or no usable criterion); otherwise a miss throws 272.
        try {
            // get the list of aliases of the certificates
            Enumeration items = keyStore.aliases();
            // enumerate the certificates
            while (items.hasMoreElements()) {
                // get a string containing the alias of the certificate
                String currentAlias = (String) items.nextElement();
                // make sure we have a key or certificate entry
                if (keyStore.isKeyEntry(currentAlias)
                        || keyStore.isCertificateEntry(currentAlias)) {
                    // get the certificate at this alias
                    Certificate currentCert = keyStore
                            .getCertificate(currentAlias);
                    // make sure it is an X509 certificate
                    if ((currentCert == null)
                            || !(currentCert instanceof X509Certificate)) {
                        // unrecognized certificate type, continue the search
                        continue;
                    }
                    // cast the certificate to the X509Certificate
                    findCert = (X509Certificate) currentCert;
                    // check if the certificate matches the description
                    if ((((issuerDN != null) && (issuerDN.length() > 0)) && ((issuerSerial != null) && (issuerSerial
                            .length() > 0)))) {
                        // The issuer DN must equal getIssuerDN().toString() exactly, case
                        // included. The serial is compared as BigInteger.toString(16), lowercase
                        // hex with no leading zeros, so serial 255 must be given as "ff".
                        if (issuerDN.equals(findCert.getIssuerDN().toString())
                                && issuerSerial.equals(findCert
                                        .getSerialNumber().toString(16))) {
                            // the certificate matches the specified search
                            // criteria
                            return findCert;
                        }
                    } else if ((subjectDN != null) && (subjectDN.length() > 0)) {
                        // subjectDN was lowercased above. "*" takes the first X.509 entry;
                        // otherwise any case-insensitive substring of the subject DN matches, e.g.
                        // "server" matches "CN=Server01".
                        if (subjectDN.equals("*")
                                || (findCert.getSubjectDN().toString()
                                        .toLowerCase().indexOf(subjectDN) >= 0)) {
                            // the certificate matches the specified search
                            // criteria
                            return findCert;
                        }
                    }
                    // check for a thumbprint match using the specified data
                    if (StringUtil.bytesEqual(findCert.getEncoded(),
                            thumbprint)
                            || ByteArrayBuilder.contentEquals(
                                    findCert.getEncoded(), thumbprint)) {
                        // the certificate matches the specified search criteria
                        return findCert;
                    }
                }
            }
        } catch (Exception e) {
            // bubble exceptions related to certificate handling
            throw new SftpException(272,
                    "Cannot find specified certificate: " + SftpException.describe(e));
        }

        // no certificate matched the search
        throw new SftpException(272, "Cannot find specified certificate.");
    }

    /**
     * Describe the details of the supplied certificate.
     * 
     * @return The describe value.
     * @param cert
     *            The cert value.
     */
    private SshSessionConfig
            describeCertificate(X509Certificate cert) {
        // store the certificate that we intend to describe
        certificate = cert;
        // create a new certificate reference
        SshSessionConfig result = new SshSessionConfig();
        // if certificate loaded
        if (certificate != null) {

            // get certificate's encoded data, keep the default data array if
            // there are errors
            byte[] certBytes = EMPTY_BYTES;
            // If encoding fails, certBytes stays empty and the hashes below are taken over zero
            // bytes instead of aborting.
            try {
                certBytes = certificate.getEncoded();
            } catch (Exception ex) {
                // nothing to do, keep the default data array
            }

            // Assign certificate items
            result.setData(certBytes);

            // The result's fields are reused: fingerprint holds the MD5, compression the SHA-1 and
            // kexAlgorithm the SHA-256 of the DER encoding.
            result.setFingerprint(CertificateUtils.computeHash("MD5",
                    certBytes));

            result.setCompression(CertificateUtils.computeHash("SHA1",
                    certBytes));

            result.setKexAlgorithm(CertificateUtils.computeHash("SHA256",
                    certBytes));

            // host holds the start of validity and user its end, both formatted as "dd-MMM-yyyy
            // HH:mm:ss".
            result.setHost(DateFormatter.format(
                    certificate.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
            result.setUser(DateFormatter.format(certificate.getNotAfter(),
                    "dd-MMM-yyyy HH:mm:ss"));

            // Critical extensions come first, then non-critical ones. Each keeps its OID, its raw
            // getExtensionValue bytes and its criticality flag.
            Vector extensions = new Vector();
            Set extOIDs;

            // build critical extension set
            extOIDs = certificate.getCriticalExtensionOIDs();
            // X509Certificate returns null rather than an empty set when the certificate has no
            // extensions.
            if (extOIDs != null) {
                for (Object o : extOIDs) {
                    extensions.add(new CertificateExtension
                            ((String) o,
                                    certificate.getExtensionValue((String) o),
                                    true));
                }
            }
            // build non-critical extension set
            extOIDs = certificate.getNonCriticalExtensionOIDs();
            if (extOIDs != null) {
                for (Object o : extOIDs) {
                    extensions.add(new CertificateExtension
                            ((String) o,
                                    certificate.getExtensionValue((String) o),
                                    false));
                }
            }

            // extension collection
            result.setEntries(extensions);

            // (for KeyStore objects this is populated with the issuer)
            result.setPassword(certificate.getIssuerDN().toString());

            // assign Java-specific properties
            try {
                // The alias lookup is best effort: with no store loaded, or if the lookup throws,
                // passphrase is left unset. KeyStore.getCertificateAlias gives the first entry
                // whose certificate matches.
                if (keyStore != null) {
                    result.setPassphrase(keyStore
                            .getCertificateAlias(certificate));
                }
            } catch (Exception ex) {
                // unable to get alias
            }

            byte[] spki = EMPTY_BYTES;

            // the encoded public key is read but not used
            PublicKey publicKey = certificate.getPublicKey();
            if (publicKey != null) {
                spki = publicKey.getEncoded();
            }
            // (for KeyStore objects this is populated with the key algorithm)
            result.setFingerprint((publicKey == null) ? ""
                    : publicKey.getAlgorithm());

            // (for KeyStore objects this is populated with the key size)
            PublicKey currentKey = certificate.getPublicKey();
            // RSA reports the modulus bit length, e.g. 2048. DSA reports the bit length of the
            // public value y, which can be a few bits under the parameter size. Other key types
            // report 0.
            if (currentKey instanceof RSAPublicKey) {
                result.setSize(((RSAPublicKey) currentKey)
                        .getModulus().bitLength());
            } else if (currentKey instanceof DSAPublicKey) {
                result.setSize(((DSAPublicKey) currentKey).getY()
                        .bitLength());
            } else {
                result.setSize(0);
            }

            // Assign Java-specific properties
            result.setComment(certificate.getSerialNumber().toString(16));
            // comment holds the serial in lowercase hex, algorithm the signature algorithm name,
            // cipher the subject DN, and publicKeyAlgorithm the X.509 version as text, e.g. "3".
            result.setAlgorithm(certificate.getSigAlgName());
            result.setCipher(certificate.getSubjectDN().toString());
            result.setPublicKeyAlgorithm(Integer
                    .toString(certificate.getVersion()));

        }
        // return configuration object to the caller
        return result;
    }

    /**
     * Return an exported copy of the public key, if available within the
     * certificate.
     * 
     * @return The exported public key.
     * @param thumbprint
     *            The subject of the certificate to search for.
     * @param passphrase
     *            The certificate data to search for.
     */
    @Override
    public String exportPublicKey(String thumbprint, byte[] passphrase) {
        // check if this is a new cryptographic object
        if (storeType >= 6)
            return super.exportPublicKey(thumbprint, passphrase);

        // find the matching X509 certificate in the store
        X509Certificate pubKeyParent = findCertificate("", "", thumbprint,
                passphrase);

        // get the Java encoded public key
        PublicKey javaPubKey = null;
        // findCertificate throws when nothing matches. Null arrives only when no store is loaded
        // or no criterion was given, and then nothing is exported.
        if (null != pubKeyParent) {
            javaPubKey = pubKeyParent.getPublicKey();
        }

        // declare the byte array to store newly formatted public key data
        // and then assign it the Java public key data
        byte[] newPublicKeyBytes = EMPTY_BYTES;
        if (null != javaPubKey) {
            newPublicKeyBytes = javaPubKey.getEncoded();
        }

        // declare type indicator
        String type = "";
        if (javaPubKey != null)
            type = javaPubKey.getAlgorithm();

        // label RSA and DSA keys as X.509 SubjectPublicKeyInfo public keys
        if (type.equals("RSA")) {
            // Only RSA and DSA keys are PEM-wrapped around the bytes from getEncoded; other
            // algorithms return those bytes converted directly to a string.
            newPublicKeyBytes = StringUtil.pemEncode(newPublicKeyBytes,
                    "PUBLIC KEY");
        }
        else if (type.equals("DSA")) {
            newPublicKeyBytes = StringUtil.pemEncode(newPublicKeyBytes,
                    "PUBLIC KEY");
        }

        // return the converted public key
        return StringUtil.bytesToString(newPublicKeyBytes);
    }

    /**
     * Return the name of the certificate alias, or return null if not
     * supported.
     * 
     * @return A string containing the alias.
     * @param alias
     *            The alias to match.
     */
    @Override
    public String getAlias(String alias) {
        String foundAlias = null;
        if (storeType >= 6)
            return super.getAlias(alias);
        // The alias is resolved through its certificate, so when two entries hold the same
        // certificate the first entry's alias can come back instead of the one passed. The result
        // is null when no store is loaded or the lookup throws.
        try {
            if (keyStore != null)
                foundAlias = keyStore.getCertificateAlias(keyStore
                        .getCertificate(alias));
        } catch (Exception ex) {
            // key store has no alias for the certificate, return null
        }
        return foundAlias;
    }

    /**
     * Is the entry with the given alias a key entry?
     * 
     * @return A boolean value indicating whether the entry is a key entry
     * @param alias
     *            The alias to match against the key entry list.
     */
    @Override
    public boolean isKeyEntry(String alias) {
        boolean entryMatch = false;
        if (storeType >= 6)
            return super.isKeyEntry(alias);
        // Any exception, including one from an unloaded store, gives false instead of propagating.
        try {
            // check whether the alias names a key entry
            entryMatch = keyStore.isKeyEntry(alias);
        } catch (Exception ex) {
            // key is not in store
        }
        return entryMatch;
    }

    /**
     * Return a private key from a certificate store.
     * 
     * @return The getPrivateKey value.
     * @param thumbprint
     *            The alias of a key entry in this store.
     * @param passphrase
     *            The password used to recover the private key.
     */
    @Override
    public PrivateKey getPrivateKey(String thumbprint, String passphrase) {
        // check if this is a new type of cryptographic object
        if (storeType >= 6)
            return super.getPrivateKey(thumbprint, passphrase);

        PrivateKey newKey;
        try {
            // A null alias or a certificate-only entry gives null without attempting key recovery.
            if (null == thumbprint || !keyStore.isKeyEntry(thumbprint)) {
                // no key entry for this alias
                return null;
            } else {
                // use default password
                char[] pass = EMPTY_CHARS;
                // test for a valid passphrase
                if ((null != passphrase) && (passphrase.length() > 0)) {
                    // use specified password
                    pass = passphrase.toCharArray();
                }
                // A null or empty passphrase becomes an empty char array, never null. A wrong
                // password, or an entry whose key isn't a PrivateKey, ends in the catch and yields
                // null.
                newKey = (PrivateKey) keyStore.getKey(thumbprint, pass);
            }
        } catch (Exception ex) {
            // unable to recover key from store
            newKey = null;
        }
        // return the recovered key
        return newKey;
    }

    /**
     * Return the certificate chain that authenticates this certificate.
     * 
     * @return The certificateChain which the specified certificate depends on in
     *         order to be authenticated.
     * @param thumbprint
     *            The alias of the entry whose certificate chain is returned.
     */
    @Override
    public Certificate[] getCertificateChain(String thumbprint) {
        // check if this is a new type of cryptographic object
        if (storeType >= 6)
            return super.getCertificateChain(thumbprint);

        // set default handling for the thumbprint
        Certificate[] foundChain = null;

        try {
            // KeyStore returns null for a missing alias or a certificate-only entry. With no store
            // loaded, the exception is caught and null comes back too.
            foundChain = keyStore.getCertificateChain(thumbprint);
        } catch (Exception ex) {
            // certificate chain not found
        }

        // return the found certificate chain
        return foundChain;
    }

    /**
     * Clear the loaded store and certificate.
     */
    @Override
    public void reset() {
        // clear cached Java-specific objects
        keyStore = null;
        // storeType, storeData and storePassword survive reset; only the next successful open
        // replaces them.
        certificate = null;
        storeAlias = "";
    }

    /**
     * Return the public key of the loaded certificate.
     * 
     * @return The getPublicKey value.
     * @param thumbprint
     *            The thumbprint of a certificate from this store.
     * @param passphrase
     *            The certificate data.
     */
    @Override
    public PublicKey getPublicKey(String thumbprint, byte[] passphrase) {
        // new style crypto objects are handled by the base
        if (storeType >= 6)
            return super.getPublicKey(thumbprint, passphrase);

        // use the loaded certificate, if any
        return (null != certificate) ? certificate.getPublicKey() : null;
    }
}
