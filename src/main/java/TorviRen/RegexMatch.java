package TorviRen;

import java.util.regex.Matcher;

/**
 * The result of matching a whole string.
 */
class RegexMatch {
	private final Matcher matcher;
	private final boolean success;

	RegexMatch(Matcher matcher) {
		this.matcher = matcher;
		this.success = matcher.matches();
	}

	public boolean success() {
		return success;
	}

	/**
	 * The text of group n, or null when the match failed or the group took no part.
	 */
	public String group(int n) {
		return success ? matcher.group(n) : null;
	}
}
