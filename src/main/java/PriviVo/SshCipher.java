package PriviVo;

/**
 * A transform over byte blocks: a cipher direction, or a hash run as a pass-through stage.
 */
interface SshCipher {
    int getBlockSize();

    int updateInto(byte[] inBytes, int inOffset, int size, byte[] outBytes, int outOffset) throws ProtocolException;

    byte[] finish(byte[] inBytes, int inOffset, int size) throws ProtocolException;

    /**
     * Transforms size bytes into outBytes and returns the count written.
     */
    default int process(byte[] inBytes, int inOffset, int size, byte[] outBytes, int outOffset) throws ProtocolException {
        return updateInto(inBytes, inOffset, size, outBytes, outOffset);
    }

    /**
     * Processes a whole message and returns the result.
     */
    default byte[] process(byte[] inBytes, int inOffset, int size) throws ProtocolException {
        return finish(inBytes, inOffset, size);
    }
}
