package WelveDor;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Conversions between text and bytes. toText/asString map each byte to one character (ISO-8859-1)
 * so that binary data survives a round trip through text; toBytes and encode use UTF-8 unless a
 * charset is named.
 */
public final class CodecUtil {
    /** Format code of Base64. */
    public static final int BASE64 = 8;

    private CodecUtil() {
    }

    /**
     * One character per byte.
     */
    public static String toText(byte[] data) {
        if (data == null) {
            return "";
        }
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /**
     * The UTF-8 bytes of the text.
     */
    public static byte[] toBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] copyBytes(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    public static byte[] orEmpty(byte[] data) {
        return data == null ? new byte[0] : data;
    }

    /**
     * The bytes of the text in the named charset (UTF-8 when none is named).
     */
    public static byte[] encode(String text, String charset) {
        if (text == null) {
            return new byte[0];
        }
        if (charset == null || charset.length() == 0) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new CoreException("Unsupported character set: " + charset);
        }
    }

    /**
     * The text of the bytes in the named charset (UTF-8 when none is named).
     */
    public static String decode(byte[] data, int offset, int length, String charset) {
        if (charset == null || charset.length() == 0) {
            return new String(data, offset, length, StandardCharsets.UTF_8);
        }
        try {
            return new String(data, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw new CoreException("Unsupported character set: " + charset);
        }
    }

    /**
     * Decodes data in the given format; {@link #BASE64} is the format in use.
     */
    public static byte[] decode(int format, byte[] data) {
        if (format != BASE64) {
            throw new S3Exception(2801, "Unsupported encoding format: " + format);
        }
        return Base64.getMimeDecoder().decode(orEmpty(data));
    }

    /**
     * One character per byte, for a range of the array.
     */
    public static String asString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static byte[] base64Encode(byte[] data) {
        return Base64.getEncoder().encode(orEmpty(data));
    }

    /**
     * The four bytes of the value, most significant first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
