package com.dalterex.app.core.modules.album.handler.parser;

import app.map.bounds.GpsPoint;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the GPS parsers.
 */
public class ParserUtils {

    /** Beijing time, the time the other decoders write (UTC hour + 8). */
    private static final TimeZone TRACK_TIME_ZONE = TimeZone.getTimeZone("GMT+08:00");

    /**
     * Turns the NMEA text recorded in a video ($GPRMC/$GNRMC, possibly padded with NULs) into a
     * track line, the time moved from UTC to Beijing time.
     *
     * @return the line, or null when the text holds no valid fix
     */
    public static String parseVideoGPRMC(String nmea) {
        if (nmea == null) {
            return null;
        }
        int nul = nmea.indexOf('\0');
        GpsPoint point = new GpsPoint(nul >= 0 ? nmea.substring(0, nul) : nmea, null);
        if (!point.isValid()) {
            return null;
        }
        double lat = point.geoPoint.latitude;
        double lon = point.geoPoint.longitude;
        return String.format(Locale.US, "%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS %2$c:%3$f %4$c:%5$f %6$.2f km/h - - - - H:%7$.1f -",
                toCalendar(point.time), lat < 0 ? 'S' : 'N', Math.abs(lat), lon < 0 ? 'W' : 'E', Math.abs(lon),
                point.speed, point.direction);
    }

    /**
     * The date one day after the given one, as {year, month, day}; the year in two digits, as the
     * NVT records give it.
     */
    public static int[] nextDay(int year, int month, int day) {
        Calendar cal = new GregorianCalendar(2000 + year, month - 1, day + 1);
        return new int[]{cal.get(Calendar.YEAR) - 2000, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)};
    }

    private static Calendar toCalendar(long time) {
        Calendar cal = Calendar.getInstance(TRACK_TIME_ZONE);
        cal.setTimeInMillis(time);
        return cal;
    }
}
