package PriviVo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Vector;

/**
 * Static helpers for strings, name lists, byte copies, big-endian integers and charsets.
 */
public class StringUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String join(String separator, String[] values) {
        return join(separator, values, 0, (values == null) ? 0 : values.length);
    }

    public static String join(String[] values, String separator) {
        return join(separator, values);
    }

    /**
     * Joins count values starting at start; a count past the end stops at the end.
     */
    public static String join(String separator, String[] values, int start, int count) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            int end = Math.min(values.length, start + count);
            for (int i = start; i < end; i++) {
                if (i > start) {
                    sb.append(separator);
                }
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    public static String[] split(String value, String separator) {
        return split(value, separator, false, true);
    }

    public static String[] split(String value, String separator, boolean trim) {
        return split(value, separator, trim, true);
    }

    /**
     * Splits on the literal separator. trim trims each part; keepEmpty keeps empty parts.
     */
    public static String[] split(String value, String separator, boolean trim, boolean keepEmpty) {
        Vector parts = new Vector();
        if (value != null && value.length() > 0) {
            int from = 0;
            while (true) {
                int at = value.indexOf(separator, from);
                String part = (at < 0) ? value.substring(from) : value.substring(from, at);
                if (trim) {
                    part = part.trim();
                }
                if (keepEmpty || part.length() > 0) {
                    parts.addElement(part);
                }
                if (at < 0) {
                    break;
                }
                from = at + separator.length();
            }
        }
        return (String[]) parts.toArray(new String[0]);
    }

    public static String[] splitOptions(String value, String separator, boolean trim, boolean keepEmpty) {
        return split(value, separator, trim, keepEmpty);
    }

    /**
     * Splits on the separator and drops empty parts.
     */
    public static String[] tokenize(String value, String separator) {
        return split(value, separator, false, false);
    }

    public static boolean contains(String[] values, String value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && values[i].equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean sameName(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Rounds value up to a multiple of block.
     */
    public static int roundUp(int value, int block) {
        if (block <= 1) {
            return value;
        }
        return ((value + block - 1) / block) * block;
    }

    /**
     * Hex of the low digits*4 bits of value (digits 1 means one byte, two characters).
     */
    public static String toHex(int value, int digits, boolean upper) {
        int chars = (digits == 1) ? 2 : digits;
        StringBuilder sb = new StringBuilder();
        for (int i = chars - 1; i >= 0; i--) {
            sb.append(HEX[(value >>> (i * 4)) & 15]);
        }
        return upper ? sb.toString().toUpperCase() : sb.toString();
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(HEX[(data[i] >> 4) & 15]).append(HEX[data[i] & 15]);
        }
        return sb.toString();
    }

    public static byte[] copyBytes(byte[] data) {
        return (data == null) ? null : data.clone();
    }

    public static byte[] copy(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    public static byte[] subArray(byte[] data, int offset, int length) {
        return copy(data, offset, length);
    }

    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16)
            | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }

    /**
     * Reads an unsigned big-endian value of size bytes.
     */
    public static long readUInt(byte[] data, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (data[offset + i] & 255);
        }
        return value;
    }

    /**
     * Writes the low size bytes of value big-endian.
     */
    public static void writeUInt(long value, byte[] data, int offset, int size) {
        for (int i = size - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        writeUInt(value, result, 0, 4);
        return result;
    }

    public static byte[] toBytes(int value) {
        return intToBytes(value);
    }

    public static long toLong(String value) {
        return Long.parseLong(value.trim());
    }

    public static byte[] toBytes(String value) {
        return encode(value, "UTF-8");
    }

    public static byte[] encode(String value, String charset) {
        return value.getBytes(toCharset(charset));
    }

    public static String decode(byte[] data, int offset, int length, String charset) {
        return new String(data, offset, length, toCharset(charset));
    }

    /**
     * Each byte becomes one character (ISO-8859-1).
     */
    public static String asString(byte[] data, int offset, int length) {
        return new String(data, offset, length, Charset.forName("ISO-8859-1"));
    }

    public static String bytesToText(byte[] data) {
        return asString(data, 0, data.length);
    }

    public static byte[] textToBytes(String value) {
        return value.getBytes(Charset.forName("ISO-8859-1"));
    }

    public static byte[] stringToBytes(String value) {
        return textToBytes(value);
    }

    /**
     * Mode 6 gives the MD5 digest of the data, mode 8 its lowercase hex digits as ASCII bytes;
     * other modes return a copy.
     */
    public static byte[] foldBytes(int mode, byte[] data) {
        try {
            if (mode == 6) {
                return MessageDigest.getInstance("MD5").digest(data);
            }
        }
        catch (Exception e) {
            throw new SftpException(e, 1000, "MD5 is not available: " + SftpException.describe(e));
        }
        if (mode == 8) {
            return textToBytes(toHex(data));
        }
        return copyBytes(data);
    }

    /**
     * PEM block of the DER data with the given label.
     */
    public static byte[] toPem(byte[] data, String label) {
        String body = Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(data);
        return textToBytes("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n");
    }

    /**
     * Each byte becomes one character (ISO-8859-1).
     */
    public static String toText(byte[] data) {
        return (data == null) ? "" : bytesToText(data);
    }

    /**
     * The file path held in the data (UTF-8 text).
     */
    public static String toPath(byte[] data) {
        return decode(data, 0, data.length, "UTF-8");
    }

    public static String bytesToString(byte[] data) {
        return (data == null) ? "" : decode(data, 0, data.length, "UTF-8");
    }

    public static String decode(byte[] data, String charset) {
        return decode(data, 0, data.length, charset);
    }

    /**
     * Hex of length bytes of data from offset.
     */
    public static String toHex(byte[] data, int offset, int length) {
        return toHex(copy(data, offset, length));
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return a != null && b != null && java.util.Arrays.equals(a, b);
    }

    /**
     * True when the text of the names (separated by commas or spaces) holds the value.
     */
    public static boolean matches(byte[] names, String value) {
        if (names == null || names.length == 0 || value == null || value.length() == 0) {
            return false;
        }
        String[] parts = bytesToText(names).split("[,\\s]+");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * PEM block of the DER data with the given label.
     */
    public static byte[] pemEncode(byte[] data, String label) {
        return toPem(data, label);
    }

    /**
     * The unsigned big-endian value of size bytes at offset.
     */
    public static long getLong(byte[] data, int offset, int size) {
        return readUInt(data, offset, size);
    }

    /**
     * Writes the low size bytes of value big-endian at offset.
     */
    public static void putLong(long value, byte[] data, int offset, int size) {
        writeUInt(value, data, offset, size);
    }

    public static byte[] toUtf8Bytes(String value) {
        return encode(value, "UTF-8");
    }

    public static int bytesToInt(byte[] data, int offset) {
        return readInt(data, offset);
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        return copy(data, offset, length);
    }

    /**
     * The data as a block of the label (RFC 4716 style): BEGIN and END lines around base64 lines of
     * 16 * width characters.
     */
    public static byte[] formatKeyBlock(byte[] data, String label, int width) {
        String body = java.util.Base64.getMimeEncoder(16 * width, "\r\n".getBytes()).encodeToString(data);
        return textToBytes("---- BEGIN " + label + " ----\r\n" + body + "\r\n---- END " + label + " ----\r\n");
    }

    static Charset toCharset(String name) {
        if (name == null || name.length() == 0) {
            return Charset.forName("UTF-8");
        }
        return Charset.forName(name);
    }
}
