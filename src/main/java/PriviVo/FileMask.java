/*
 * Matches a file name against a mask where '*' stands for any run of characters, including none,
 * and '?' for exactly one; with ignoreCase both strings are lower-cased first, then a recursive
 * backtracking match runs from the start of both.
 */
package PriviVo;

/**
 * File masks with '*' and '?' wildcards.
 */
class FileMask {
    static boolean matches(String name, String mask, boolean ignoreCase) {
        if (ignoreCase) {
            name = name.toLowerCase();
            mask = mask.toLowerCase();
        }
        return match(name, 0, mask, 0);
    }

    private static boolean match(String s, int i, String m, int j) {
        while (j < m.length()) {
            char c = m.charAt(j);
            // A '*' tries every split point from i up to the end of s, so "a*.txt" against
            // "ab.txt" fails with k=1 and succeeds with k=2; the mask after '*' decides.
            if (c == '*') {
                for (int k = i; k <= s.length(); k++) {
                    if (match(s, k, m, j + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (i >= s.length() || (c != '?' && c != s.charAt(i))) {
                return false;
            }
            i++;
            j++;
        }
        return i == s.length();
    }
}
