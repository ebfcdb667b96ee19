/*
 * Cipher specification with 64-bit blocks and IV, a 128-bit default key, and chain and padding
 * mode 1. It builds CbcEncryptor and CbcDecryptor instances from a key and IV, and initKeySize and
 * initBlockSize fill the key and IV with random bytes.
 */
package RalvoTix;

public class AesCipherSpec extends CipherSpec {
    public AesCipherSpec() {
        this.keySizes = new KeyRange[]{new KeyRange(1, 448, 1)};
        this.blockSizes = new KeyRange[]{new KeyRange(64, 64, 0)};
        this.blockBits = 64;
        this.ivBits = 64;
        this.keyBits = 128;
        this.chainMode = 1;
        this.paddingMode = 1;
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CbcDecryptor(key, iv, this.chainMode, this.paddingMode);
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CbcEncryptor(key, iv, this.chainMode, this.paddingMode);
    }

    @Override
    public void initKeySize() throws CryptoException {
        // 128 / 8 gives a 16-byte key; the IV below is 64 / 8 = 8 bytes.
        this.setKey(RandomSource.generate(this.keyBits / 8));
    }

    @Override
    public void initBlockSize() throws CryptoException {
        this.setIv(RandomSource.generate(this.ivBits / 8));
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
    }
}
