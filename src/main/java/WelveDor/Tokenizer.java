/*
 * A cursor over one string: tokenize sets text and delimiter (null read as "") and rewinds to 0,
 * and nextToken returns the text up to the next delimiter and steps past it. Both hasMoreTokens
 * and nextToken first skip delimiters at the cursor unless keepEmpty is set or the delimiter is
 * empty.
 */
package WelveDor;

/**
 * Splits text at each occurrence of a delimiter string. Empty tokens are skipped unless
 * setKeepEmpty(true) is in force when they are read.
 */
public class Tokenizer {
    private String text = "";
    private String delimiter = "";
    private int position;
    private boolean keepEmpty;

    public Tokenizer() {
    }

    public void setKeepEmpty(boolean keepEmpty) {
        this.keepEmpty = keepEmpty;
    }

    public void tokenize(String text, String delimiter) {
        this.text = text == null ? "" : text;
        this.delimiter = delimiter == null ? "" : delimiter;
        this.position = 0;
    }

    private void skipEmpty() {
        if (keepEmpty || delimiter.length() == 0) {
            return;
        }
        while (position < text.length() && text.startsWith(delimiter, position)) {
            position += delimiter.length();
        }
    }

    public boolean hasMoreTokens() {
        skipEmpty();
        return position < text.length();
    }

    public String nextToken() {
        skipEmpty();
        if (position >= text.length()) {
            return "";
        }
        // An empty delimiter never splits, so the rest is one token. E.g. "a,,b" on ",": "a", then
        // "" only with keepEmpty, then "b".
        int end = delimiter.length() == 0 ? -1 : text.indexOf(delimiter, position);
        String token;
        if (end < 0) {
            token = text.substring(position);
            position = text.length();
        } else {
            token = text.substring(position, end);
            position = end + delimiter.length();
        }
        return token;
    }

    public String next() {
        return nextToken();
    }
}
