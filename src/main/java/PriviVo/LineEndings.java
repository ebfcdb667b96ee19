package PriviVo;

/**
 * Default line endings for ASCII transfers.
 */
class LineEndings {
    static final byte[] DEFAULT_SERVER = {'\n'};
    static final byte[] DEFAULT_LOCAL = System.getProperty("line.separator", "\n").getBytes();
}
