/*
 * Converts between Date and text in the fixed dd/MM/yyyy HH:mm:ss pattern with US locale, and
 * passes null through as null in both directions.
 */
package com.valnofen.lyt.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    private static final String DATEFORMATSTRING = "dd/MM/yyyy HH:mm:ss";

    public static String getStringFromDate(Date d) {
        String s = null;
        if (d != null) {
            // Each call makes its own formatter, so no SimpleDateFormat, which is not thread-safe,
            // is shared between callers.
            SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMATSTRING, Locale.US);

            s = formatter.format(d);
        }
        return s;
    }

    public static Date getDateFromString(String s) throws ParseException {
        Date d = null;
        if (s != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMATSTRING, Locale.US);

            // Text that does not fit the pattern throws ParseException instead of returning null.
            d = formatter.parse(s);
        }
        return d;
    }

    public static String getFormatString() {
        return new String(DATEFORMATSTRING);
    }
}
