package PriviVo;

import java.util.regex.Pattern;

/**
 * A compiled regular expression. Flag 4 makes it ignore case.
 */
class VersionPattern {
    private final Pattern pattern;

    VersionPattern(String regex, int flags) {
        pattern = Pattern.compile(regex, ((flags & 4) != 0) ? Pattern.CASE_INSENSITIVE : 0);
    }

    /**
     * True when the whole text matches.
     */
    boolean matches(String text) {
        return text != null && pattern.matcher(text).matches();
    }

    MatcherCursor matcher(String text) {
        return new MatcherCursor(text, pattern.matcher(text));
    }
}
