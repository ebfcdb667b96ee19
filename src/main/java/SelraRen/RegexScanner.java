package SelraRen;

import java.util.regex.Matcher;

/**
* This class wraps a provided java.util.regex Matcher class.
* It contains methods allowing forward movement over
* the matched items and a reset to the start.
*/
class RegexScanner
{
    private Matcher matcher = null;
    private int start = 0; // start position of current match
    private int end = 0; // end position of current match
    private int previousEnd = 0; // ending position of previous match
    private boolean matched = false;
    private String input = "";

    /**
    * This method creates a new RegexScanner over the Matcher
    * provided and moves it to the first match. If there is
    * no match, RegexScanner.hasMatch will return false.
    * @param input the String being scanned
    * @param matcher the Matcher which will be iterated
    */
    public RegexScanner(String input, Matcher matcher)
    {
        this.input = input;
        this.matcher = matcher;
        reset();
    }

    /**
    * This method is called to determine if a match was found
    * when the scanner was last reset.
    * @return true if a match was found on reset, false otherwise.
    */
    public boolean hasMatch()
    {
        return matched;
    }

    /**
    * This method finds the next match of the Matcher.
    * If there are no more matches, it returns false.
    * @return the value of matcher.find() if the matcher is not null, false otherwise.
    */
    public boolean find()
    {
        boolean found = false;

        // With a null matcher, find returns false and the stored positions stay as they were.
        if(matcher != null)
        {
            found = matcher.find();

            if(found)
            {
                // previousEnd must copy end before end is overwritten.
                previousEnd = end;
                start = matcher.start();
                end = matcher.end();
            }
        }
        return found;
    }

    /**
    * This method is delegated to the matcher to return one of
    * the matched groups.
    * @param index the index of the group which will be returned
    * @see java.util.regex.Matcher#group(int)
    * @return the matched portion of the String parsed from input.
    */
    public String group(int index)
    {
        // The Matcher throws IllegalStateException when no match is current, and a null matcher
        // gives a NullPointerException.
        return matcher.group(index);
    }
    /**
    * This method calls reset() on the underlying Matcher class and also
    * resets the start, end, and previousEnd members to zero.
    */
    public void reset()
    {
        if(matcher != null)
        {
            matcher.reset();
        }
        start = end = previousEnd = 0;
        // matched records only whether the first find after a reset succeeded. Later find calls
        // leave it unchanged.
        matched = find();
    }

}
