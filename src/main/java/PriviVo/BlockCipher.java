package PriviVo;

/**
 * A block cipher whose subclasses work on buffer (the current block) in transform, or in
 * cryptBlock when they keep a subkey table.
 */
abstract class BlockCipher extends BlockCipherBase {
    protected byte[] buffer;
    protected boolean keySet = false;
    protected boolean ivSet = false;

    BlockCipher(byte[] iv, int blockSize, int ivSize, int direction, int mode) {
        super(iv, blockSize, ivSize, direction, mode);
        buffer = block;
    }

    @Override
    protected void transform() throws Exception {
        cryptBlock();
    }

    protected void cryptBlock() throws Exception {
    }
}
