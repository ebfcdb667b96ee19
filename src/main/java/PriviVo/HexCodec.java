/*
 * Converts bytes to hex text through StringUtil and parses hex text back, two digits per byte.
 */
package PriviVo;

/**
 * Hexadecimal text of bytes and back.
 */
class HexCodec {
    static String encode(byte[] data) {
        return StringUtil.toHex(data);
    }

    static byte[] decode(String text) {
        String t = text.trim();
        // Only whole digit pairs count, so an odd final digit is dropped; a non-hex pair makes
        // parseInt throw.
        byte[] result = new byte[t.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(t.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
