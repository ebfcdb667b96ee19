package PriviVo;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Parameters of a symmetric algorithm family (AES, DESede, Blowfish, ...) that build JCA ciphers.
 * Mode 1 is CBC, mode 2 is raw block encryption for a counter kept by the caller.
 */
public class CipherSpec2 {
    private final String jcaName;
    private int ivSize = 0;
    private int keyLength = 0;
    private int blockSizeBits = 0;
    private byte[] key = null;
    int mode = 1;
    int flags = 0;
    // 1: PKCS#5 padding for initialize(key, iv)
    int padding = 0;
    // effective key size in bits (RC2), 0 for the key's own length
    int keySize = 0;

    CipherSpec2(String jcaName) {
        this.jcaName = jcaName;
    }

    public void initialize() {
        key = null;
    }

    /**
     * A decrypting cipher for a whole message: CBC with the iv (block by block without one),
     * removing PKCS#5 padding when padding is 1.
     */
    public SshCipher initialize(byte[] keyBytes, byte[] iv) throws CryptoException {
        try {
            String pad = (padding == 1) ? "PKCS5Padding" : "NoPadding";
            Cipher cipher = Cipher.getInstance(jcaName + ((iv != null) ? "/CBC/" : "/ECB/") + pad);
            SecretKeySpec k = new SecretKeySpec(keyBytes, jcaName);
            if (iv == null) {
                cipher.init(Cipher.DECRYPT_MODE, k);
            }
            else {
                byte[] ivBytes = StringUtil.copy(iv, 0, Math.min(cipher.getBlockSize(), iv.length));
                if (jcaName.equals("RC2")) {
                    int bits = (keySize > 0) ? keySize : keyBytes.length * 8;
                    cipher.init(Cipher.DECRYPT_MODE, k, new javax.crypto.spec.RC2ParameterSpec(bits, ivBytes));
                }
                else {
                    cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(ivBytes));
                }
            }
            return new JcaCipher(cipher);
        }
        catch (Exception e) {
            throw new CryptoException("Cannot create " + jcaName + " cipher: " + SftpException.describe(e), e);
        }
    }

    public void setIvSize(int value) {
        ivSize = value;
    }

    public void setKeyLength(int value) {
        keyLength = value;
    }

    public void setKey(byte[] value) throws ProtocolException {
        key = value;
    }

    public void setBlockSizeBits(int value) throws ProtocolException {
        blockSizeBits = value;
    }

    /**
     * A decrypting cipher; CBC when iv is given, otherwise block by block.
     */
    public SshCipher newDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return build(Cipher.DECRYPT_MODE, key, iv);
    }

    /**
     * An encrypting cipher; CBC when iv is given, otherwise block by block (the counter mode's
     * keystream).
     */
    public SshCipher newEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return build(Cipher.ENCRYPT_MODE, key, iv);
    }

    private SshCipher build(int direction, byte[] keyBytes, byte[] iv) throws CryptoException {
        try {
            byte[] k = (keyBytes != null) ? keyBytes : key;
            Cipher cipher;
            if (jcaName.equals("ARCFOUR")) {
                // a stream cipher: no mode, no iv
                cipher = Cipher.getInstance(jcaName);
                cipher.init(direction, new SecretKeySpec(k, jcaName));
            }
            else if (iv != null && mode != 2) {
                cipher = Cipher.getInstance(jcaName + "/CBC/NoPadding");
                int blockSize = cipher.getBlockSize();
                byte[] ivBytes = StringUtil.copy(iv, 0, Math.min(blockSize, iv.length));
                cipher.init(direction, new SecretKeySpec(k, jcaName), new IvParameterSpec(ivBytes));
            }
            else {
                cipher = Cipher.getInstance(jcaName + "/ECB/NoPadding");
                cipher.init(direction, new SecretKeySpec(k, jcaName));
            }
            return new JcaCipher(cipher);
        }
        catch (Exception e) {
            throw new CryptoException("Cannot create " + jcaName + " cipher: " + SftpException.describe(e), e);
        }
    }
}
