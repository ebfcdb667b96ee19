/*
 * Loads a PKCS#12 store from a file path or from raw bytes into two lists: certificates tagged
 * with key id and friendly name, and private key bags that stay encrypted. Encrypted data is
 * opened with the password given to load, through PBE key derivation and an ArcFourCipher, 3des or
 * rc2 cipher chosen by algorithm OID. Private keys are decrypted only on demand, by getKeyType and
 * getPrivateKey, and are found by their hex key id, while findAlias and getPublicKey search the
 * certificates. Both lists start empty, so load must run before any lookup.
 */
package PriviVo;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

public class PfxCertificateStore
        extends BaseCertificateStore {
    /**
     * Set by getKeyType and getPrivateKey to the algorithm OID of the key they last decrypted;
     * empty until one of them runs.
     */
    private String        keyAlgorithmOid     = "";
    /**
     * Holds KeyEntry objects in the order their bags appear in the store; findEntry and getKeyType
     * read from it.
     */
    private Vector<Object>  certificateEntries  = new Vector<Object>();
    protected PfxCertificateStore() {
        super();
    }

    @Override
    public void load(int storeType, byte[] storeContent, String password) {
        // Kept in a field because decryptPbe reads it later, including during getPrivateKey and
        // getKeyType.
        this.password   = password;
        this.storeContent = StringUtil.toText(storeContent);
        this.storeType        = storeType;
        byte[] data           = null;
        // store type 2: storeContent holds the path of the store file
        if (storeType == 2) {
            // Store type 2 treats the content bytes as a file path; a path that does not exist
            // returns with nothing loaded and no error.
            File input = new File(StringUtil.toPath(storeContent));
            if (!input.exists()) {
                return;
            }
            ByteArrayBuilder buf = new ByteArrayBuilder();
            // The file is read in 64 KiB chunks and appended to the builder until read returns 0
            // or -1.
            byte[]             bytes = new byte[65536];
            try (FileInputStream fin = new FileInputStream(input)) {
                while (true)  {
                    int    n = fin.read(bytes);
                    if (n <= 0) {
                        break;
                    }
                    buf.appendBytes(bytes, 0, n);
                }
                fin.close();
            }
            catch (Exception e)  {
                // Any failure while opening or reading the file becomes error 305, naming the
                // file.
                throw new SftpException(305,
                                        "Could not read file (" + input.getName() + ").");
            }
            data = buf.toByteArray();
        }
        else  if (storeContent.length == 0) {
            // Any other store type with empty content leaves the store empty.
            return;
        }
        else  {
            data = storeContent;
        }
        try  {
            // Only SftpException is rewrapped here; it carries the original as cause and a message
            // covering both a bad format and a wrong password.
            parseSafeBags(data);
        } catch (SftpException ex) {
            throw new SftpException(ex, "Cannot open cerificate store: Invalid format or the specified password is not correct.");
        }
    }

    private void parseSafeBags(byte[] data)  {
        Pkcs12Parser    PFX      = new Pkcs12Parser();
        PFX.parse(data);
        AsnSequence      SafeBags = new AsnSequence();
        // When the root body is not an octet string, SafeBags stays empty and no entries are
        // loaded.
        if (PFX.root.body.value instanceof OctetStringValue) {
            SafeBags.parse(((OctetStringValue) PFX.root.body.value).bytes);
        }
        for (int i = 0; i < SafeBags.size(); i++)  {
            SafeBagEntry entry = (SafeBagEntry) SafeBags.get(i);
            // Unencrypted bag content is parsed directly.
            if (entry.body.value instanceof OctetStringValue) {
                parseKeyBags( ( (OctetStringValue) entry.body.value).bytes);
            }
            else  if (entry.body.value instanceof EncryptedBagValue) {
                // Encrypted bag content is decrypted first, using the algorithm OID and parameters
                // stored with that bag.
                EncryptedBagValue ps           = (EncryptedBagValue) entry.body.value;
                String            algOid       = ps.body.algorithm.id.oid;
                AsnElement  algData      = ps.body.algorithm.params;
                byte[]            decryptData  = decryptPbe(ps.body.encryptedData.bytes, algOid, algData);
                parseKeyBags(decryptData);
            }
        }
    }

    private void parseKeyBags(byte[] keyData)  {
        SafeBagList GenericBag = new SafeBagList();
        GenericBag.parse(keyData);
        for (int k = 0; k < GenericBag.size(); k++) {
            // Every element is cast to CertBagEntry.
            CertBagEntry bs = (CertBagEntry) GenericBag.get(k);
            if (bs.body.value instanceof PkcsBagType) {
                PkcsBagType info2 = (PkcsBagType) bs.body.value;
                // Only bags of this type OID are parsed as certificates; other PkcsBagType bags
                // are skipped.
                if (info2.typeId.oid.equals("1.2.840.113549.1.9.22.1")) {
                    CertificateHolder cert = new CertificateHolder();
                    cert.parse( ( (BytesValue) info2.content.value).bytes);
                    CertificateEntry entry = new CertificateEntry();
                    // Attribute OID 9.21 fills keyId and 9.20 fills friendlyName, for certificates
                    // and keys alike.
                    entry.keyId        = findAttribute(bs.attributes.list, "1.2.840.113549.1.9.21");
                    entry.friendlyName = findAttribute(bs.attributes.list, "1.2.840.113549.1.9.20");
                    entry.certificate  = cert;
                    certificateList.add(entry);
                }
            }
            else if (bs.body.value instanceof EncryptedKeyBag) {
                // Key bags are stored still encrypted, so a wrong password surfaces only when a
                // key is requested.
                KeyEntry keyentry = new KeyEntry();
                keyentry.keyId        = findAttribute(bs.attributes.list, "1.2.840.113549.1.9.21");
                keyentry.friendlyName = findAttribute(bs.attributes.list, "1.2.840.113549.1.9.20");
                keyentry.keyBag       = (EncryptedKeyBag) bs.body.value;
                certificateEntries.add(keyentry);
            }
        }
    }

    private String findAttribute(java.util.Vector<Object> v, String requiredOid) {
        for (int i = 0; i < v.size(); i++)  {
            AttributeEntry item = (AttributeEntry) v.get(i);
            String           oid  = item.id.oid;
            if (oid.equals(requiredOid))  {
                // Only the first value of the attribute is read.
                AsnElement dn = item.values.get(0);
                byte[]         d  = dn.bytes;
                // Tag 4 (OCTET STRING) is turned into hex text, which findEntry later compares
                // against the alias.
                if (requiredOid.equals("1.2.840.113549.1.9.21") && dn.tag == 4) {
                    return "" + StringUtil.toHex(d, 0, d.length);
                }
                else if (requiredOid.equals("1.2.840.113549.1.9.20") && dn.tag == 0x1e) {
                    // Tag 0x1e (BMPString) is decoded as UTF-16BE and trailing NUL characters are
                    // stripped: bytes 00 4B 00 65 00 79 00 00 give "Key\0", then "Key".
                    String str = StringUtil.decode(d, "UTF-16BE");
                    while (str.length() > 0 && str.charAt(str.length() - 1) == 0) {
                        str = str.substring(0, str.length() - 1);
                    }
                    return str;
                }
            }
        }
        // Reached when no attribute has the OID or its value has a different tag; later attributes
        // with the same OID are still checked first.
        return "";
    }

    @Override
    public String findAlias(String subject, byte [] algsuites) {
        CertificateEntry re = null;
        CertificateEntry rsa_entry = null;
        // Every certificate is checked and a later match replaces an earlier one, so the last
        // matching entry wins; with "*" that is the last certificate in the list.
        for (int i = 0; i < certificateList.size(); i++) {
            re = (CertificateEntry) certificateList.get(i);
            if (subject.equals("*")) {
                rsa_entry = re;
            }
            else if (aliasOf(re.certificate).indexOf(subject) > -1) {
                rsa_entry = re;
            }
            // an entry whose key algorithm matches is taken as well
            if (StringUtil.matches(algsuites, keyAlgorithmOf(re.certificate))) {
                rsa_entry = re;
            }
        }
        if (rsa_entry == null) {
            // Empty when there are no certificates or none matched.
            return "";
        }
        return encodeCertificate(rsa_entry.certificate);
    }


    private byte[] decryptPbe(byte[] data, String algOid, AsnElement algParams) {
        // key length in bits for the PKCS#12 PBE algorithm
        int length     = 128;
        // OIDs .1, .4 and .5 keep 128 bits, .2 and .6 use 40, .3 uses 192, and any other OID gives
        // 0; for .3 that means 192 / 8 = 24 key bytes for 3des.
        if (algOid.equals("1.2.840.113549.1.12.1.1")) {
        }
        else if (algOid.equals("1.2.840.113549.1.12.1.2")) {
            length = 40;
        }
        else if (algOid.equals("1.2.840.113549.1.12.1.3")) {
            length = 192;
        }
        else if (algOid.equals("1.2.840.113549.1.12.1.4")) {
        }
        else if (algOid.equals("1.2.840.113549.1.12.1.5")) {
        }
        else if (algOid.equals("1.2.840.113549.1.12.1.6")) {
            length = 40;
        }
        else  {
            length = 0;
        }
        // The parameters are re-encoded and parsed again: vf supplies the salt and optional the
        // integer passed to both derivations.
        byte[]                paramBytes   = algParams.getEncoded();
        OutboundCodec        d       = new OutboundCodec();
        d.parse(paramBytes);
        PbeKeyDerivation info   = new PbeKeyDerivation();
        info.setSalt(d.vf.bytes);
        // Key and IV derivation use SHA1 whatever the bag's algorithm.
        info.setHashAlgorithm("SHA1");
        info.setPassword(password);
        try  {
            byte[]             keyBytes = info.deriveKey(d.optional.intValue(), (length / 8));
            // An 8-byte IV is derived separately; the ArcFourCipher branch does not use it.
            byte[]             dat  = info.deriveIv(d.optional.intValue(), 8);
            byte[]             decryptData;
            if (algOid.equals("1.2.840.113549.1.12.1.1") || algOid.equals("1.2.840.113549.1.12.1.2")) {
                decryptData = ArcFourCipher.decrypt(data, keyBytes);
            }
            else  if (algOid.equals("1.2.840.113549.1.12.1.3") || algOid.equals("1.2.840.113549.1.12.1.4")) {
                CipherSpec2 dc = CryptoUtil.createCipher("3des");
                CryptoUtil.setMode(dc, 2);
                CryptoUtil.setPadding(dc, 1);
                decryptData = dc.initialize(keyBytes, dat).process(data, 0, data.length);
            }
            else  if (algOid.equals("1.2.840.113549.1.12.1.5") || algOid.equals("1.2.840.113549.1.12.1.6")) {
                CipherSpec2 dc = CryptoUtil.createCipher("rc2");
                CryptoUtil.setMode(dc, 2);
                CryptoUtil.setPadding(dc, 1);
                // rc2 gets the key size from the OID table, 128 or 40 bits, matching the number of
                // derived key bytes.
                CryptoUtil.setKeySize(dc, length);
                decryptData = dc.initialize(keyBytes, dat).process(data, 0, data.length);
            }
            else  {
                // An unknown OID yields empty output, so the caller parses no bags from it.
                decryptData = Constants.empty;
            }
            return decryptData;
        }
        catch (Exception e)  {
            // Any failure during derivation or decryption is reported as error 271, a wrong
            // password.
            throw new SftpException(271,
                                    "Cannot open certificate store: The specified password is not correct.");
        }
    }

    private KeyEntry findEntry(String keyId) {
        // Linear search that returns the first entry whose hex key id equals the alias exactly.
        for (int i = 0; i < certificateEntries.size(); i++) {
            KeyEntry entry = (KeyEntry) certificateEntries.get(i);
            if (entry.keyId.equals(keyId)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean hasEntry(String alias) {
        return findEntry(alias) != null;
    }

    @Override
    public String getCertificateAlias(String alias) {
        KeyEntry entry = findEntry(alias);
        // Returns the friendly name stored with the key, or an empty string when no key has that
        // id.
        return (entry == null) ? "" : entry.friendlyName;
    }

    @Override
    public int getKeyType() {
        // Only the first key entry is examined, and it is decrypted again on each call.
        if (certificateEntries.size() > 0) {
            EncryptedKeyBag entryKey  = ((KeyEntry) certificateEntries.get(0)).keyBag;
            String          alg       = entryKey.algorithm.id.oid;
            AsnElement      algObject = entryKey.algorithm.params;
            byte[]          key       = decryptPbe(entryKey.encryptedData.bytes, alg, algObject);
            PrivateKeyInfo  kci       = new PrivateKeyInfo();
            kci.parse(key);
            keyAlgorithmOid = kci.algorithm.id.oid;
            // Returns 1 for the RSA OID, 2 for the DSA OID and -1 for any other OID or when the
            // store holds no keys.
            if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                return 1;
            }
            if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public PrivateKey getPrivateKey(String alias, String password) {
        PrivateKey keyParam = null;
        KeyEntry   entry = findEntry(alias);
        // An unknown key id fails with 289 before anything is decrypted.
        if (entry == null)  {
            throw new SftpException(289,
                                    "Unable to parse private key");
        }
        try {
            byte[] key = null;
            if (entry.keyBag != null)
            {
                String      alg       = entry.keyBag.algorithm.id.oid;
                AsnElement  algObject = entry.keyBag.algorithm.params;
                key = decryptPbe(entry.keyBag.encryptedData.bytes, alg, algObject);
            }
            PrivateKeyInfo kci     = new PrivateKeyInfo();
            kci.parse(key);
            // Also records the algorithm in keyAlgorithmOid, as getKeyType does.
            String         keyOid      = keyAlgorithmOid = kci.algorithm.id.oid;
            java.security.KeyFactory keyfact    = null;
            java.security.spec.KeySpec keyspec    = null;
            BigInteger n = null;            BigInteger e = null;            BigInteger d = null;            BigInteger p = null;
            BigInteger q = null;            BigInteger dp = null;            BigInteger dq = null;
            if (keyOid.equals("1.2.840.113549.1.1.1")) {
                RsaPrivateKey key2 = new RsaPrivateKey();
                key2.parse(kci.privateKey.bytes);
                // BigInteger(1, bytes) reads each field as an unsigned magnitude, so a leading
                // byte of 0x80 or more does not produce a negative number.
                n = new BigInteger(1, key2.modulus.bytes);
                e = new BigInteger(1, key2.publicExponent.bytes);
                d = new BigInteger(1, key2.privateExponent.bytes);
                p = new BigInteger(1, key2.prime1.bytes);
                q = new BigInteger(1, key2.prime2.bytes);
                dp = new BigInteger(1, key2.exponent1.bytes);
                dq = new BigInteger(1, key2.exponent2.bytes);
                BigInteger         qinv = new BigInteger(1, key2.coefficient.bytes);
                keyspec = new java.security.spec.RSAPrivateCrtKeySpec(n, e, d, p, q, dp, dq, qinv);
                keyfact = KeyFactory.getInstance("RSA");
                keyParam = keyfact.generatePrivate(keyspec);
            }
            else  if (keyOid.equals("1.2.840.10040.4.1")) {
                // For DSA, p, q and g come from the algorithm parameters and x from the private
                // key field.
                DsaParams    km2     = new DsaParams();
                km2.parse(kci.algorithm.params.getEncoded());
                DsaPrivateValue vk = new DsaPrivateValue();
                vk.parse(kci.privateKey.bytes);
                BigInteger x = new BigInteger(1, vk.bytes);
                p = new BigInteger(1, km2.prime.bytes);
                q = new BigInteger(1, km2.subprime.bytes);
                BigInteger g = new BigInteger(1, km2.generator.bytes);
                keyspec = new java.security.spec.DSAPrivateKeySpec(x, p, q, g);
                keyfact = KeyFactory.getInstance("DSA");
                keyParam = keyfact.generatePrivate(keyspec);
            }
        }
        catch (Exception e) {
            // Any failure while decrypting, parsing or building the key is reported as 289; an OID
            // that is neither RSA nor DSA returns null without an error.
            throw new SftpException(289,
                                    "Unable to parse private key");
        }
        return keyParam;
    }
    @Override
    public PublicKey getPublicKey(String alias, byte[] standardNames) {
        CertificateEntry re = null;
        CertificateEntry rsa_entry = null;
        PublicKey obj = null;
        // Picks an entry with the same rules as findAlias, so the last matching certificate wins.
        for (int i = 0; i < certificateList.size(); i++)  {
            re = (CertificateEntry) certificateList.get(i);
            if (alias.equals("*")) {
                rsa_entry = re;
            }
            else if (aliasOf(re.certificate).indexOf(alias) > -1) {
                rsa_entry = re;
            }
            // an entry whose key algorithm matches is taken as well
            if (StringUtil.matches(standardNames, keyAlgorithmOf(re.certificate))) {
                rsa_entry = re;
            }
        }
        if (rsa_entry != null) {
            obj = publicKeyOf(rsa_entry.certificate);
        }
        // Null when no certificate matched.
        return obj;
    }
}
