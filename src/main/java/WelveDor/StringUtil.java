package WelveDor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Compares by character code, as the signing order requires.
     */
    public static int compare(String a, String b) {
        return a.compareTo(b);
    }

    /**
     * Writes the HTTP date (RFC 1123, GMT) of the time, given in seconds since 1970; 0 is now.
     */
    public static void formatDate(TextBuffer out, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long millis = seconds == 0L ? System.currentTimeMillis() : seconds * 1000L;
        out.setValue(format.format(new Date(millis)));
    }
}
