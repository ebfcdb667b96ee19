package PriviVo;

import java.util.Base64;

/**
 * Small static helpers.
 */
class Utils {
    static String join(String[] values, String separator) {
        return StringUtil.join(separator, values);
    }

    static byte[] copyOf(byte[] data) {
        return StringUtil.copyBytes(data);
    }

    static byte[] stringToBytes(String text) {
        return StringUtil.encode(text, "UTF-8");
    }

    /**
     * Mode 1 is the MD5 digest of the data; other modes return a copy.
     */
    static byte[] encode(int mode, byte[] data) {
        return (mode == 1) ? StringUtil.foldBytes(6, data) : StringUtil.copyBytes(data);
    }

    /**
     * Base64 text of the bytes.
     */
    static String bytesToString(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
