package PriviVo;

/**
 * A shrouded private key of a PKCS#12 store with its local key id (hex) and friendly name.
 */
class KeyEntry extends CertificateEntry {
    EncryptedKeyBag keyBag = null;
}
