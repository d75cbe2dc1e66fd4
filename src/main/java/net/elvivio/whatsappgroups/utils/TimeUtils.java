/*
 * Formats and measures UTC times. getCurrentTime writes the ISO pattern that
 * getRemainTimeTo24After parses back to find how long remains until a day after a given moment,
 * and getTimeStringFromDuration renders such a millisecond span as hours, minutes and seconds for
 * display.
 */
package net.elvivio.whatsappgroups.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils  {

    /**
     * The Z letter writes and reads a numeric offset such as +0000, so strings made by
     * getCurrentTime parse back here.
     */
    static String ISO="yyyy-MM-dd'T'HH:mm:ssZ";
    public static String getTimeKey(){
        // Month, day, then year, in UTC; with three y letters the year is written in full rather
        // than cut to two digits.
        DateFormat df = new SimpleDateFormat("MMddyyy", Locale.getDefault());
        // get the now time
        Date reportDate = new Date();
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(reportDate);
    }

    public static String getCurrentTime(){
        DateFormat df = new SimpleDateFormat(ISO, Locale.getDefault());
        // get the now time
        Date reportDate = new Date();
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(reportDate);

    }

    /**
     * Milliseconds left until 24 hours after the given ISO time.
     */
    public static long getRemainTimeTo24After(String time){
        DateFormat iso= new SimpleDateFormat(ISO, Locale.getDefault());
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date reachedDate = null;
        try {
            reachedDate = iso.parse(time);


        Calendar cal = Calendar.getInstance();
        cal.setTime(reachedDate);
        Calendar nextDate = (Calendar) cal.clone();
        // Adding one calendar day in the device's time zone keeps the local clock time, so across
        // a daylight-saving change the span is 23 or 25 hours.
        nextDate.add(Calendar.DATE,1);

        Calendar now= Calendar.getInstance();
        // The result is negative once more than a day has passed since the parsed time.
        long duration = nextDate.getTimeInMillis() - now.getTimeInMillis() ;


            return duration;
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable time is treated as no time left.
            return 0;
        }


    }

    public static String getTimeStringFromDuration(long millis){
        long second = (millis/1000)%60;
        long minute = (millis/(1000*60))%60;
        // Hours are not wrapped at 24. For example, 3,725,000 ms is 1 h, 2 min and 5 s and prints
        // as 01:02:05, while 90,000,000 ms prints as 25:00:00.
        long hour = millis/(1000*60*60);

        DecimalFormat decimalFormat=new DecimalFormat("00");
        return decimalFormat.format(hour)+":"+
                decimalFormat.format(minute)+":"+
                decimalFormat.format(second);
    }
}
