/*
 * Holds a fixed instant in milliseconds and reads and writes it only in UTC with the US locale, so
 * results don't depend on the machine's zone or language. plusSeconds returns a new object rather
 * than changing this one. A parse failure becomes SftpException code 201.
 */
package PriviVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time (UTC) that can be shifted and formatted with date patterns.
 */
public class DateFormatter implements Comparable {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private final long millis;

    public DateFormatter() {
        this(System.currentTimeMillis());
    }

    private DateFormatter(long millis) {
        this.millis = millis;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with an optional trailing 'Z'; the time is taken as UTC.
     */
    public DateFormatter(String text) {
        String t = text.trim();
        // The trailing Z is dropped because the pattern has no zone field. The text is read as UTC
        // either way.
        if (t.endsWith("Z")) {
            t = t.substring(0, t.length() - 1);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(UTC);
        try {
            // SimpleDateFormat.parse needs only a matching prefix, so text after the seconds is
            // ignored rather than rejected.
            this.millis = f.parse(t).getTime();
        }
        catch (java.text.ParseException e) {
            throw new SftpException(e, 201, "Invalid date: " + text);
        }
    }

    public static DateFormatter now() {
        return new DateFormatter();
    }

    public DateFormatter plusSeconds(long seconds) {
        // plusSeconds(90) adds 90000 ms, and a negative count moves back.
        return new DateFormatter(millis + seconds * 1000L);
    }

    public long getTimeInMillis() {
        return millis;
    }

    public int getYear() {
        // The year is taken in UTC, so near midnight at a year's turn it can differ from the local
        // year.
        Calendar c = Calendar.getInstance(UTC);
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR);
    }

    public String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(UTC);
        return f.format(new Date(millis));
    }

    /**
     * The date in the pattern, in UTC.
     */
    public static String format(Date date, String pattern) {
        return new DateFormatter(date.getTime()).format(pattern);
    }

    public int compareTo(Object other) {
        long o = ((DateFormatter) other).millis;
        // Compares instead of subtracting, since a long difference cast to int could overflow and
        // flip the sign. Other types throw ClassCastException.
        return (millis < o) ? -1 : ((millis == o) ? 0 : 1);
    }
}
