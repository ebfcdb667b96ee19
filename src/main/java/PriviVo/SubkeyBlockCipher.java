package PriviVo;

/**
 * SubkeyBlockCipher - block cipher working with a table of 32 subkeys.
 */

class SubkeyBlockCipher extends BlockCipher {
    /** the subkeys derived from the cipher key. */
    private int[] subkeys = new int[32];
    
    /**
     *  Constructs the cipher object.
     *
     *  @param key           the cipher key
     *  @param iv            the initialization vector
     *  @param direction     the cipher direction
     *  @param mode          the cipher mode
     */
    SubkeyBlockCipher(byte[] key, byte[] iv, int direction, int mode)
    {
        super(iv, 8, 8, direction, mode);

        // The 32 subkeys are derived once here, with 8-byte block and IV sizes, so keySet and
        // ivSet are raised directly.
        SubkeyEngine.generateSubkeys(key, 0, subkeys);

        keySet = true;
        ivSet = true;
    }

    @Override
    protected void cryptBlock() throws Exception {
        SubkeyEngine.processBlock(block, subkeys);
    }
}
