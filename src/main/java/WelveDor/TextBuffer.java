package WelveDor;

import java.nio.charset.StandardCharsets;

/**
 * A mutable string. Bytes put into it become one character each (ISO-8859-1), so binary data
 * comes back unchanged from getBytes(); text with characters above U+00FF comes back as UTF-8.
 */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    public TextBuffer() {
    }

    public String getValue() {
        return text.toString();
    }

    public int setValue(String value) {
        text.setLength(0);
        if (value != null) {
            text.append(value);
        }
        return 0;
    }

    public int setValue(byte[] value) {
        return setValue(value, value == null ? 0 : value.length);
    }

    /**
     * Sets the first length bytes of the array, one character each.
     */
    public int setValue(byte[] value, int length) {
        text.setLength(0);
        if (value != null) {
            text.append(CodecUtil.asString(value, 0, length));
        }
        return 0;
    }

    public void append(String value) {
        if (value != null) {
            text.append(value);
        }
    }

    /**
     * Appends the first length characters of the value.
     */
    public void append(String value, int length) {
        if (value != null) {
            text.append(value, 0, Math.min(length, value.length()));
        }
    }

    public void append(char value) {
        text.append(value);
    }

    public void append(long value) {
        text.append(value);
    }

    /**
     * Appends the first length bytes of the array, one character each.
     */
    public void append(byte[] value, int length) {
        text.append(CodecUtil.asString(value, 0, length));
    }

    /**
     * Appends the value URL-encoded: its UTF-8 bytes, except letters, digits, "-_.~" and "/",
     * as %XX.
     */
    public void appendEncoded(String value) {
        if (value == null) {
            return;
        }
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~' || c == '/') {
                text.append((char) c);
            } else {
                text.append('%');
                text.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
                text.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
    }

    public int length() {
        return text.length();
    }

    public void clear() {
        text.setLength(0);
    }

    public byte[] getBytes() {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xff) {
                return text.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        return text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public int indexOf(String value) {
        return text.indexOf(value);
    }

    public int indexOf(String value, int from) {
        return text.indexOf(value, from);
    }

    public int indexOf(char value) {
        return text.indexOf(String.valueOf(value));
    }

    public char charAt(int index) {
        return text.charAt(index);
    }

    public boolean isEqualTo(String value) {
        return value != null && text.toString().equals(value);
    }

    public boolean startsWith(String value) {
        return text.toString().startsWith(value);
    }

    public boolean endsWith(String value) {
        return text.toString().endsWith(value);
    }

    /**
     * Keeps the characters from start up to end (exclusive); an end before start, or past the
     * text, keeps up to the end of the text.
     */
    public void keepRange(int start, int end) {
        int len = text.length();
        start = Math.max(0, Math.min(start, len));
        if (end < start || end > len) {
            end = len;
        }
        String kept = text.substring(start, end);
        text.setLength(0);
        text.append(kept);
    }

    public void keepFrom(int start) {
        keepRange(start, text.length());
    }

    /**
     * Keeps the first length characters.
     */
    public void truncate(int length) {
        if (length >= 0 && length < text.length()) {
            text.setLength(length);
        }
    }

    /**
     * Removes the first count characters.
     */
    public void removeLeading(int count) {
        text.delete(0, Math.min(Math.max(count, 0), text.length()));
    }

    /**
     * Removes leading and trailing white space.
     */
    public int trim() {
        setValue(text.toString().trim());
        return 0;
    }

    /**
     * Removes leading and trailing white space and line breaks.
     */
    public void strip() {
        setValue(text.toString().strip());
    }

    public void toLowerCase() {
        setValue(text.toString().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * The value as a number; text that is not a number gives 0.
     */
    public long toLong() {
        try {
            return Long.parseLong(text.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
