package TorviRen;

import java.util.regex.Pattern;

/**
 * A regular expression matched against whole strings. Option 4 ignores case.
 */
class RegexPattern {
	public static final int IGNORE_CASE = 4;

	private final Pattern pattern;

	RegexPattern(String regex, int options) {
		pattern = Pattern.compile(regex, (options & IGNORE_CASE) != 0 ? Pattern.CASE_INSENSITIVE : 0);
	}

	public RegexMatch match(String input) {
		return new RegexMatch(pattern.matcher(input == null ? "" : input));
	}
}
