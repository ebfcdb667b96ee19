package PriviVo;

import java.util.regex.Matcher;

/**
 * Steps through the matches of a regular expression in an input string.
 */
class MatcherCursor  {

    private Matcher matcher = null;
    private int matchStart = 0;
    private int matchEnd = 0;
    private int previousEnd = 0;
    private boolean matched = false;
    private String input = "";

    /**
     * Creates a new instance.
     *
     * @param input the input string
     * @param xp a matcher for the regular expression
     */
    public MatcherCursor(String input, Matcher xp) {
        super();
        this.input = input;
        this.matcher = xp;
        reset();
    }
    /**
     * Returns whether this cursor had a match after the last reset.
     */
    public boolean hasMatch()  {
        return matched;
    }

    /**
     * Move to the next match of the expression.
     */
    public boolean findNext()  {
        boolean rc = false;
        if (matcher != null) {
            rc = matcher.find();
            if (rc) {
                previousEnd = matchEnd;
                matchStart = matcher.start();
                matchEnd = matcher.end();
            }
        }
        return rc;
    }

    /** @see java.util.regex.Matcher#group(int) */
    public String group(int i)  {
        return matcher.group(i);
    }

    /** Reset this cursor to prepare for another run. */
    public void reset()   {
        if (matcher != null) {
            matcher.reset();
        }
        matchStart = matchEnd = previousEnd = 0;
        matched = findNext();
    }
}
