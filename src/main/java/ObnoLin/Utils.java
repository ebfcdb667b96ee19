package ObnoLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Small text and byte helpers of the engines.
 */
public final class Utils {

    private Utils() {
    }

    /** The text, or "" for null. */
    public static String safeText(String s) {
        return s == null ? "" : s;
    }

    /**
     * Splits at every occurrence of the separator (taken literally); with trim each piece is
     * trimmed. An empty string gives no pieces.
     */
    public static String[] split(String s, String separator, boolean trim) {
        List<String> parts = new ArrayList<String>();
        if (s != null && s.length() > 0) {
            int start = 0;
            int i;
            while ((i = s.indexOf(separator, start)) >= 0) {
                parts.add(trim ? s.substring(start, i).trim() : s.substring(start, i));
                start = i + separator.length();
            }
            parts.add(trim ? s.substring(start).trim() : s.substring(start));
        }
        return parts.toArray(new String[0]);
    }

    /** A host name without surrounding blanks and IPv6 brackets; "" for null. */
    public static String normalizeHost(String host) {
        if (host == null)
            return "";
        String h = host.trim();
        if (h.startsWith("[") && h.endsWith("]"))
            h = h.substring(1, h.length() - 1);
        return h;
    }

    /** Writes the low count bytes of value at offset, most significant first. */
    public static void writeLong(long value, byte[] bytes, int offset, int count) {
        for (int i = count - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** Reads count bytes at offset, most significant first. */
    public static long readLong(byte[] bytes, int offset, int count) {
        long v = 0;
        for (int i = 0; i < count; i++)
            v = (v << 8) | (bytes[offset + i] & 0xff);
        return v;
    }
}
