/*
 * Parses one GPS point from either NMEA text or a track-file line, and derives its running values
 * from the previous point. The constructor picks the parser by whether the text contains '$'. Each
 * parser sets parsed only when it accepted the text, and only then does fillFromPrev add distance,
 * elapsed time and slope. Points of one track must be built in order, each with the point before
 * it, since distance accumulates through prev and a null prev restarts it.
 */
package app.map.bounds;

import java.util.Calendar;
import java.util.TimeZone;

import app.core.main.module.ui.map.model.GeoPoint;
import app.geo.convert.PositionUtil;

/**
 * One GPS fix, read from either of the two texts the app meets:
 * <ul>
 * <li>a live report of a camera: NMEA sentences ($GPRMC/$GNRMC and $GPGGA/$GNGGA, one or more in
 * the string), in UTC;</li>
 * <li>a line of a track file, as the album's GPS parsers write it, in the phone's time zone:
 * {@code YYYY/MM/DD HH:MM:SS N:<lat> E:<lon> <speed> km/h x:<ax> y:<ay> z:<az> A:<alt> H:<heading> -}
 * ("-" for a missing column; an optional "SP:&lt;maker&gt;" first word).</li>
 * </ul>
 * The previous point fills what a text leaves out (the date and altitude of a live fix) and gives
 * the step for distance, slope and the time inside a timed segment.
 */
public class GpsPoint {
    /** Segment types: start mark, inside the timed segment, end mark. */
    public static final int SEGMENT_START = 2;
    public static final int SEGMENT_INSIDE = 3;
    public static final int SEGMENT_END = 4;

    /** Time of the fix, ms since 1970. */
    public long time;
    /** Position, WGS-84 (kind 0); 0,0 when the text has none. */
    public GeoPoint geoPoint = new GeoPoint(0, 0, 0);
    /** 1 when the receiver reports a fix, 0 when it does not. */
    public int gpsStatus;
    /** km/h. */
    public float speed;
    /** Heading in degrees. */
    public float direction;
    /** Metres; -1 when the text has none (shown "--"), -999 when it is to be hidden. */
    public float altitude = -1;
    /** hPa, same sentinels as altitude; no text read here gives it, so it stays -999 (hidden). */
    public float pressure = -999;
    /** Slope from the previous point, degrees. */
    public float slope;
    /** G-sensor values. */
    public float gyroX;
    public float gyroY;
    public float gyroZ;
    /** Metres since the first point, or since the start mark of a timed segment. */
    public float distance;
    /** 0, or one of the SEGMENT_ types; no text read here sets it, so it stays 0. */
    public int segmentType;
    /** Kind of timed race (0 0-100km/h, 1 60-120km/h, 2 0-100m, 3 0-200m, 4 0-400m). */
    public int accelType;
    /** Ms since the start mark, inside a timed segment. */
    public long elapsed;
    /** The race's running value; no text read here gives it, so it stays 0. */
    public float raceValue;

    /**
     * Set by a parser once the text is accepted; it guards fillFromPrev and isParsed.
     */
    private boolean parsed;
    /**
     * Set when any x:, y: or z: word parses, so only track lines can set it.
     */
    private boolean sensor;

    public GpsPoint(String text, GpsPoint prev) {
        // A null text leaves every field at its default and parsed false.
        if (text == null) {
            return;
        }
        text = text.trim();
        // Any '$' sends the text to the NMEA parser, even when the '$' is not at the start.
        if (text.indexOf('$') >= 0) {
            parseNmea(text, prev);
        } else {
            parseTrackLine(text, prev);
        }
        if (parsed) {
            fillFromPrev(prev);
        }
    }

    /** True when the text was read as a fix (with or without a position). */
    public boolean isParsed() {
        return parsed;
    }

    /** True for a read fix the receiver reports as valid, with a position. */
    public boolean isValid() {
        return parsed && gpsStatus == 1 && geoPoint.isValid();
    }

    /** True when the text carries g-sensor values. */
    public boolean hasSensor() {
        return sensor;
    }

    private void parseNmea(String text, GpsPoint prev) {
        String date = null;
        String utc = null;
        boolean hasRmc = false;
        boolean hasAltitude = false;
        // Splitting on '$' yields one piece per sentence. The piece before the first '$' is
        // usually empty and matches neither type.
        for (String sentence : text.split("\\$")) {
            int star = sentence.indexOf('*');
            // The "*hh" checksum is cut off without being checked, so that it does not stick to
            // the last field.
            if (star >= 0) {
                sentence = sentence.substring(0, star);
            }
            // The -1 limit keeps trailing empty fields, so a sentence whose last fields are empty
            // still reaches ten.
            String[] f = sentence.trim().split(",", -1);
            // RMC fields: 1 time, 2 status, 3-6 position, 7 speed in knots, 8 course, 9 date as
            // ddmmyy.
            if (f[0].endsWith("RMC") && f.length >= 10) {
                hasRmc = true;
                parsed = true;
                utc = f[1];
                gpsStatus = "A".equals(f[2]) ? 1 : 0;
                setPosition(f[3], f[4], f[5], f[6]);
                // Converts knots to km/h: 10 knots give 18.52 km/h, and an empty field gives 0.
                speed = (float) (toDouble(f[7], 0) * 1.852);
                direction = (float) toDouble(f[8], 0);
                date = f[9];
            } else if (f[0].endsWith("GGA") && f.length >= 10) {
                parsed = true;
                // An RMC time overrides a GGA time in either order, because RMC sets utc
                // unconditionally and GGA only fills an empty one.
                if (utc == null || utc.isEmpty()) {
                    utc = f[1];
                }
                // RMC wins for status and position in either order: a later RMC overwrites an
                // earlier GGA, and a GGA after an RMC is skipped here. A fix quality of 1 or more
                // counts as a fix.
                if (!hasRmc) {
                    gpsStatus = toDouble(f[6], 0) > 0 ? 1 : 0;
                    setPosition(f[2], f[3], f[4], f[5]);
                }
                // Field 9 is the altitude; an unreadable value gives -1, which shows as missing.
                if (!f[9].isEmpty()) {
                    altitude = (float) toDouble(f[9], -1);
                    hasAltitude = true;
                }
            }
        }
        if (!parsed) {
            return;
        }
        // When no GGA gave an altitude, it carries over from prev, so RMC-only streams keep the
        // last known height.
        if (!hasAltitude && prev != null) {
            altitude = prev.altitude;
        }
        time = nmeaTime(utc, date, prev);
    }

    private void setPosition(String lat, String ns, String lon, String ew) {
        if (lat.isEmpty() || lon.isEmpty()) {
            return;
        }
        // A minus sign is prefixed for south or west before PositionUtil.parseDegreeMinutes
        // converts the ddmm.mmmm text. Its first two results are used as latitude and longitude.
        double[] latLon = PositionUtil.parseDegreeMinutes(new String[]{
                ("S".equals(ns) ? "-" : "") + lat, ("W".equals(ew) ? "-" : "") + lon}, null);
        geoPoint = new GeoPoint(latLon[0], latLon[1], 0);
    }

    /** hhmmss(.sss) and ddmmyy in UTC; without a date, the UTC day of prev, else of today. */
    private static long nmeaTime(String utc, String date, GpsPoint prev) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Starting from prev's instant gives a date-less fix prev's UTC day. With no usable prev,
        // the calendar holds the current time.
        if (prev != null && prev.time > 0) {
            cal.setTimeInMillis(prev.time);
        }
        if (date != null && date.length() >= 6) {
            // For ddmmyy, the last two digits plus 2000 give the year, the middle two give the
            // month (less one for Calendar), and the first two give the day.
            cal.set((int) toDouble(date.substring(4, 6), 0) + 2000,
                    (int) toDouble(date.substring(2, 4), 1) - 1, (int) toDouble(date.substring(0, 2), 1));
        }
        // Without a time of day the point gets time 0, even when a date was read.
        if (utc == null || utc.length() < 6) {
            return 0;
        }
        double seconds = toDouble(utc.substring(4), 0);
        cal.set(Calendar.HOUR_OF_DAY, (int) toDouble(utc.substring(0, 2), 0));
        cal.set(Calendar.MINUTE, (int) toDouble(utc.substring(2, 4), 0));
        cal.set(Calendar.SECOND, (int) seconds);
        // "123519.25" gives 12 h, 35 min, 19 s and 250 ms.
        cal.set(Calendar.MILLISECOND, (int) Math.round((seconds - (int) seconds) * 1000));
        return cal.getTimeInMillis();
    }

    private void parseTrackLine(String line, GpsPoint prev) {
        // Words are split on any whitespace, so runs of spaces between columns do no harm.
        String[] t = line.split("\\s+");
        int i = 0;
        // An optional "SP:" first word shifts every column by one.
        if (t[0].startsWith("SP:")) {
            i = 1;
        }
        // Date, time, latitude and longitude are required; a shorter line leaves parsed false.
        if (t.length < i + 4) {
            return;
        }
        String[] ymd = t[i].split("/");
        String[] hms = t[i + 1].split(":");
        double lat = coordinate(t[i + 2], 'S');
        double lon = coordinate(t[i + 3], 'W');
        // A wrongly shaped date or time, or a coordinate word not in the "L:value" form, rejects
        // the line.
        if (ymd.length != 3 || hms.length != 3 || Double.isNaN(lat) || Double.isNaN(lon)) {
            return;
        }
        int year = (int) toDouble(ymd[0], -1);
        double seconds = toDouble(hms[2], -1);
        if (year < 0 || seconds < 0) {
            return;
        }
        // Track times are local, so the default time zone is used. clear() zeroes the milliseconds
        // before they are added from the seconds.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Two-digit years get 2000 added. Seconds of "05.5" give 5 s here, and 500 ms are added
        // below.
        cal.set(year < 100 ? year + 2000 : year, (int) toDouble(ymd[1], 1) - 1, (int) toDouble(ymd[2], 1),
                (int) toDouble(hms[0], 0), (int) toDouble(hms[1], 0), (int) seconds);
        time = cal.getTimeInMillis() + Math.round((seconds - (int) seconds) * 1000);
        geoPoint = new GeoPoint(lat, lon, 0);
        // Track lines have no status column, so a valid position counts as a fix.
        gpsStatus = geoPoint.isValid() ? 1 : 0;
        parsed = true;

        boolean hasKmh = false;
        // The columns after the coordinates are matched by their form, not by their position.
        for (int k = i + 4; k < t.length; k++) {
            String w = t[k];
            if ("km/h".equals(w)) {
                hasKmh = true;
                // The word before "km/h" is the speed; with no "SP:" word that is t[4].
                speed = (float) toDouble(t[k - 1], 0);
                continue;
            }
            // Words such as "-", or words without a letter and a colon, are skipped. "A:-" passes
            // this test but fails to parse below, so altitude stays -1.
            if (w.length() < 3 || w.charAt(1) != ':') {
                continue;
            }
            double v = toDouble(w.substring(2), Double.NaN);
            if (Double.isNaN(v)) {
                continue;
            }
            // Other letters, such as N or E, are ignored.
            switch (w.charAt(0)) {
                case 'x': gyroX = (float) v; sensor = true; break;
                case 'y': gyroY = (float) v; sensor = true; break;
                case 'z': gyroZ = (float) v; sensor = true; break;
                case 'A': altitude = (float) v; break;
                case 'H': direction = (float) v; break;
                default: break;
            }
        }
        // Lines without "km/h" (MEIXIN recorders) carry the speed in the seventh column.
        if (!hasKmh && t.length > i + 6) {
            speed = (float) toDouble(t[i + 6], 0);
        }
    }

    /** "N:22.5" / "S:22.5" style; the negative letter gives a negative value. */
    private static double coordinate(String word, char negative) {
        // Any first letter other than the negative one gives a positive value, so "N:" and "E:"
        // need no check. A missing number gives NaN, which rejects the line.
        if (word.length() < 3 || word.charAt(1) != ':') {
            return Double.NaN;
        }
        // abs makes the sign come only from the letter: "S:-22.5" is still -22.5.
        double v = Math.abs(toDouble(word.substring(2), Double.NaN));
        return word.charAt(0) == negative ? -v : v;
    }

    /** Distance, elapsed time and slope the text did not give, from the previous point. */
    private void fillFromPrev(GpsPoint prev) {
        double step = 0;
        // step is the distance in metres from prev. It is 0 when either position is invalid, so a
        // lost fix adds nothing.
        if (prev != null && prev.geoPoint.isValid() && geoPoint.isValid()) {
            step = PositionUtil.distanceBetweenPoints(prev.geoPoint, geoPoint);
        }
        // When the constructor runs, segmentType is still 0, so distance restarts only at a null
        // prev, and elapsed stays 0.
        boolean restart = prev == null || segmentType == SEGMENT_START;
        distance = restart ? 0 : (float) (prev.distance + step);
        boolean inside = segmentType == SEGMENT_INSIDE || segmentType == SEGMENT_END;
        // Inside a segment, elapsed adds the time gap: a prev elapsed of 1500 ms and a gap of 1000
        // ms give 2500.
        elapsed = !restart && inside ? prev.elapsed + (time - prev.time) : 0;
        // step > 0 implies that prev is non-null. Both altitudes must be real values, neither -1
        // nor -999.
        if (step > 0 && isAltitude(altitude) && isAltitude(prev.altitude)) {
            // Rising 10 m over a 100 m step gives atan2(10, 100), about 5.71 degrees; falling
            // gives a negative slope.
            slope = (float) Math.toDegrees(Math.atan2(altitude - prev.altitude, step));
        }
    }

    private static boolean isAltitude(float value) {
        return value != -1 && value != -999;
    }

    private static double toDouble(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
