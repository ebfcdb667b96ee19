package PriviVo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * A certificate entry loaded from a certificate store, with its certificate data and keys.
 */
public class KeyStoreEntry extends KeyEntryBase {

  // Constants.

  protected static final int[] KEY_USAGE_BITS = new int[]{0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
  protected static final String[] KEY_USAGE_NAMES =
    new String[]{"Digital Signatures", "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement",
      "Certificate Signing", "Key Signing", "Encryption Only"};

  // Properties.

  private byte[] certificate = EMPTY_BYTES;
  private byte[] storeData = StringUtil.toBytes("MY");
  private String password = "";
  private String keyAlias = "";
  private String subject = "";
  private int keyType = -1;
  private int storeType = 0;
  private SshSessionConfig entryInfo = null;
  private Vector attributes = null;

  // Internal fields.

  private CertificateStore store = null;
  // set when the entry was created empty
  private boolean isNew = false;
  // indicates that the entry was loaded from store
  private boolean loaded = false;

  /**
   * Builds the proper store class for the format, initializes the data source and retrieves the certificate.
   * @param format The store type that determines the source data format.
   * @param data A value holding the content of the store.
   * @param password The password to be used when reading the store.
   * @param alias The alias of the certificate or keypair entry to retrieve.
   */
  public KeyStoreEntry(int format, byte[] data, String password, String alias, byte[] certificate) {
    this();
    isNew = false;
    loadEntry(format, data, password, alias, certificate);
  }

  public KeyStoreEntry(int format, byte[] data, String password, String alias) {
    this(format, data, password, alias, EMPTY_BYTES);
  }

  public KeyStoreEntry(byte[] certificate) {
    this(9, certificate, "", "*", EMPTY_BYTES);
  }

  /**
   * Creates new instance with default properties.
   */
  public KeyStoreEntry() {
    super();
    isNew = true;
    entryInfo = new SshSessionConfig();
  }

  private void loadEntry(int storeType, byte[] store, String password, String alias, byte[] certificateBytes) {
    this.storeType = storeType;
    storeData = StringUtil.copyBytes(store);
    subject = alias;
    certificate = StringUtil.copyBytes(certificateBytes);
    this.password = password;

    // get underlying store instance to perform actual processing
    initStore();

    // retrieve certificate information
    entryInfo = this.store.findEntry(alias, certificateBytes);

    keyAlias = alias;

    loaded = true;
  }

  private void initStore() {
    if (storeType == 11 ||
      storeType == 12) {
      store = new OpenSshKeyStore();
    } else if (Constants.useDefaultStore ||
      (storeType == 4 || storeType == 5)) {
      store = new CertificateStore2();
    } else if (storeType >= 6) {
      store = new BaseCertificateStore();
      if (storeData.length > 0 && storeType != 6 &&
        storeType != 8) {
        certificate = StringUtil.copyBytes(storeData);
      }
    } else if (storeType == 3 || storeType == 2) {
      store = new PfxCertificateStore();
    } else {
      throw new SftpException(271,
        "Store type not supported.");
    }

    store.open(storeType, storeData, password);
  }

  /**
   * A list of X509Certificates, representing the certificate chain.
   */
  public Certificate[] getCertificateChain() {
    return (store == null) ? null : store.getChain(entryInfo.getPassphrase());
  }

  /**
   * The byte representation of the certificate.
   */
  public byte[] getCertificateBytes() {
    if (certificate == null || certificate.length == 0) {
      byte[] data = getEncodedCert();
      if (storeType == 13 ||
        storeType == 10) {
        certificate = data;
      } else if (data.length > 0) {
        certificate = StringUtil.toPem(data, "CERTIFICATE");
      }
    }
    return certificate;
  }

  /**
   * Gets the byte array representation of the encoded certificate.
   */
  public byte[] getEncodedCert() {
    return (entryInfo == null) ? EMPTY_BYTES : entryInfo.getData();
  }

  /**
   * The subject distinguished name (DN) of the certificate.
   */
  public String getDisplayName() {
    return (entryInfo == null) ? subject : entryInfo.getCipher();
  }

  /**
   * The issuer distinguished name (DN) of the certificate.
   */
  public String getIssuer() {
    return (store == null) ? "" : store.getIssuerName(entryInfo.getPassphrase());
  }

  /**
   * Whether the store reports the certificate as trusted.
   */
  public boolean isTrusted() {
    return (store == null) ? false : store.isTrustedEntry(entryInfo.getPassphrase());
  }

  /**
   * The selected algorithm and length of a key.
   */
  public String getKeyDescription() {
    return (store == null) ? "" : store.describeKey(subject, certificate);
  }

  /**
   * Type of the key in the certificate.
   */
  public int getKeyType() {
    if (store != null) {
      if (keyType == -1) {
        keyType = store.detectKeyType();
        if (keyType == -1) {
          String s = getKeyAlgorithm();
          if (s == null || s.length() == 0) {
            keyType = 0;
          } else if (s.equals("RSA")) {
            keyType = 1;
          } else if (s.equals("DSA")) {
            keyType = 2;
          } else {
            keyType = 255;
          }
        }
      }

      return keyType;
    } else {
      return 0;
    }
  }

  /**
   * The key algorithm for the key in the certificate.
   */
  public String getKeyAlgorithm() {
    return (entryInfo == null) ? "" : entryInfo.getFingerprint();
  }

  /**
   * The signature algorithm used for the certificate.
   */
  public String getSignatureAlgorithm() {
    return (entryInfo == null) ? "" : entryInfo.getAlgorithm();
  }

  /**
   * A string holding the serial number of the certificate.
   */
  public String getSerialNumber() {
    return entryInfo.getMac();
  }

  /**
   * The private key of this entry.
   */
  public PrivateKey getPrivateKey() {
    return (store == null) ? null : store.loadPrivateKey(entryInfo.getPassphrase(), password);
  }

  /**
   * The public key within the certificate.
   */
  public PublicKey getPublicKey() {
    return (store == null) ? null : store.loadPublicKey(subject, certificate);
  }

  /**
   * Gets the X509Certificate representation of this entry.
   */
  public X509Certificate getX509Certificate() {
    return (store == null) ? null : store.getCertificate();
  }

  // Methods.

  /**
   * Creates a copy of this KeyStoreEntry object.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
