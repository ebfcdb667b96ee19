package PriviVo;

/**
 * Shared constant values.
 */
class Constants {
    /** When set, every store type is read through the system certificate store. */
    static boolean useDefaultStore = false;
    static final byte[] empty = new byte[0];
    static final byte[] DEFAULT_BYTES = empty;
}
