package WelveDor;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text decoding.
 */
public final class Utf8Codec {

    private Utf8Codec() {
    }

    /**
     * The name of the charset this codec decodes.
     */
    public static String getCharset() {
        return "UTF-8";
    }

    public static String decode(byte[] data) {
        return decode(data, 0, data.length);
    }

    public static String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }
}
