/*
 * Converts epoch milliseconds to text with a pattern in the default locale, and parses text back
 * to a Date. convertToCanonicalFormat uses a day-first pattern when the locale is es_ES and a
 * month-first pattern otherwise.
 */
package elvora.com.cracknel.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatingTools {

    public static String convertToString(long utcMillis, String format){
        Date date = new Date(utcMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String convertToCanonicalFormat(long utcMillis){
        String format = "MMM dd, HH:mm";
        if(Locale.getDefault().toString().equals("es_ES")){
            format = "dd MMM HH:mm";
        }
        return convertToString(utcMillis, format);
    }

    public static Date convertStringToDate(String time, String format) {
        // Parsing uses the default locale and time zone. If the text does not match the pattern,
        // null is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

}
