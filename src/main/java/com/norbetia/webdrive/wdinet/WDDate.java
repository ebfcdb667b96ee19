/*
 * Parses date strings in several fixed formats into a WDDate, and normalizes date text for
 * display. Both static methods share one non-lenient US-locale SimpleDateFormat, made on first
 * use, and reapply a pattern from arrFormatters before each parse attempt. The patterns are tried
 * in array order and the first giving a non-negative time wins.
 */
package com.norbetia.webdrive.wdinet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Potentially useful Date manipulation class(es)
 */
public class WDDate extends GregorianCalendar {

    static SimpleDateFormat dateFormat;
    /**
     * Order matters: the first pattern giving a time at or after the epoch is used.
     */
    static String[] arrFormatters = {
            "yyyy/MM/dd HH:mm:ss z",
            "MM/dd/yyyy HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "MMM dd, yyyy, HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "EEE, dd MMM yyyy HH:mm:ss z"/* Tue, 31 Jan 2012 23:00:01  GMT */};


    public static WDDate dateWithNaturalLanguageString(String string) {

        if (dateFormat == null) {
            // Locale.US makes month and weekday names parse in English whatever the device locale;
            // non-lenient parsing rejects out-of-range fields such as a month of 13.
            dateFormat = new SimpleDateFormat("", Locale.US);
            dateFormat.setLenient(false);
        }
        Date tmpDate = null;
        for (String format : arrFormatters) {
            dateFormat.applyPattern(format);
            try {
                tmpDate = dateFormat.parse(string);
                // A parse before the epoch does not stop the loop, but it stays in tmpDate if no
                // later pattern succeeds.
                if (tmpDate != null && (tmpDate.getTime() >= 0))
                    break;
            } catch (ParseException ex) {
            }

        }

        if (tmpDate == null) {
    		/* Pattern could be Month Day Time, without a year */
            String tmp[] = string.split(" ");
            // "Jan 31 23:00" becomes "Jan 31, <current year>, 23:00:00" before parsing.
            if (tmp.length == 3) {
                GregorianCalendar now = new GregorianCalendar();
                int year = now.get(Calendar.YEAR);
                String strWithYear = String.format("%s %s, %d, %s:00", tmp[0], tmp[1], year, tmp[2]);
                dateFormat.applyPattern("MMM dd, yyyy, HH:mm:ss");
                try {
                    tmpDate = dateFormat.parse(strWithYear);
                    Date compareDate = now.getTime();
                    if (tmpDate.before(now.getTime()))
                        compareDate = tmpDate;
                    // compareDate stays equal to now only when the parsed time is not before now,
                    // so a time later than the current moment is moved back one year.
                    if (now.getTime().equals(compareDate)) {
                        strWithYear = String.format("%s %s, %d, %s:00", tmp[0], tmp[1], (year - 1), tmp[2]);
                        tmpDate = dateFormat.parse(strWithYear);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
        WDDate retDate;
        if (tmpDate == null) {
            retDate = new WDDate();
            // An unparsed string yields one second after the epoch rather than null.
            retDate.setTimeInMillis(1000);
        } else {
            retDate = new WDDate();
            retDate.setTime(tmpDate);
        }
        return retDate;
    }

    /**
     * Input is returned unchanged when a pattern parses it. Otherwise ISO 8601 text is reshaped,
     * so "2012-01-31T23:00:01Z" becomes "2012/01/31 23:00:01". This uses the same shared
     * formatter as dateWithNaturalLanguageString, made here if that has not run yet.
     */
    public static String cleanDate(String str) {
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("", Locale.US);
                dateFormat.setLenient(false);
            }

            Date tmpDate = null;

            for (String format : arrFormatters) {
                dateFormat.applyPattern(format);
                try {
                    tmpDate = dateFormat.parse(str);
                    if (tmpDate != null && (tmpDate.getTime() >= 0))
                        break;
                } catch (ParseException ex) {
                }

            }

            if (tmpDate == null) {
                // adds support for iso 8601
                if (str.indexOf("GMT") != -1) {
                    // GMT is swapped for a placeholder first so the T replacement below cannot
                    // break it; it is put back at the end.
                    str = str.replaceAll("GMT", "???");
                }

                // The check is greater than zero, so a leading T is not replaced.
                if (str.indexOf("T") > 0) {
                    str = str.replaceAll("T", " ");
                }

                if (str.indexOf("Z") != -1) {
                    str = str.replaceAll("Z", "");
                }

                if (str.indexOf("-") != -1) {
                    str = str.replaceAll("-", "/");
                }

                // Drop fractional seconds
                if (str.indexOf(".") != -1) {
                    // Only reached for text no pattern parsed; with milliseconds and a trailing Z
                    // the fifth pattern already matches and the input is returned unchanged.
                    str = str.substring(0, str.indexOf("."));
                }


                if (str.indexOf("???") != -1) {
                    str = str.replaceAll("\\?\\?\\?", "GMT");
                    return str;
                }
            }

        } catch (Exception e) {
        }
        return str;
    }
}
