/*
 * Collects text in a StringBuilder: null appends are ignored, clear empties it, and getText
 * returns a snapshot String.
 */
package ObnoLin;

/**
 * A growing piece of text.
 */
public class TextBuilder {

    private final StringBuilder text = new StringBuilder();

    public TextBuilder() {
    }

    public void append(String s) {
        if (s != null)
            text.append(s);
    }

    public void clear() {
        text.setLength(0);
    }

    public String getText() {
        return text.toString();
    }
}
