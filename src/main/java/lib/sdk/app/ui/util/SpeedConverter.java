/*
 * Scales km/h by a fixed factor for each unit; e.g. 100 km/h gives 62.14 mph, 27.78 m/s or 54.00
 * knots. A null or unknown unit returns the 100 unchanged.
 */
package lib.sdk.app.ui.util;

/**
 * Converts a speed in km/h to the unit chosen in the settings ("mph", "m/s", "knot"; else km/h).
 */
public class SpeedConverter {
    public static float convert(int kmh, String unit) {
        if ("mph".equalsIgnoreCase(unit)) {
            return kmh * 0.621371f;
        }
        if ("m/s".equalsIgnoreCase(unit)) {
            return kmh / 3.6f;
        }
        if ("knot".equalsIgnoreCase(unit) || "kn".equalsIgnoreCase(unit)) {
            return kmh * 0.539957f;
        }
        return kmh;
    }
}
