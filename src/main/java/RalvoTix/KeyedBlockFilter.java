package RalvoTix;

/**
 * Block filter whose key schedule is prepared at construction.
 */
class KeyedBlockFilter extends BlockFilterBase
{

    private int keySchedule[] = new int[64];
    private int rounds = 10;

    /**
     * Create a new KeyedBlockFilter, initialized with the specified keys etc.
     */
    KeyedBlockFilter(byte[] key, byte[] iv, int direction, int padding)
    {
        super(iv, 16, 16, direction, padding);
        // The round count comes from expanding the key and replaces the initial 10.
        this.rounds = BlockCipher.expandKey(key, this.keySchedule, new int[64]);
        // The keys are ready at construction, so no later key setup is needed.
        this.keysReady = true;
        this.initialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception
    {
        // Transforms the current block in place using the expanded schedule.
        BlockCipher.transformBlock(this.block, this.keySchedule, this.rounds);
    }
}
