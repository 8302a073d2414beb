/*
 * Filters GPS points by time. isUsable accepts a point only when its time is strictly later than
 * the last accepted one, and records it in a shared synchronized list that keeps at most the ten
 * newest points. Clearing the list resets the filter, so the next point is accepted whatever its
 * time.
 */
package app.geo.convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.map.bounds.GpsPoint;

/**
 * Checks the GPS points a connected camera sends while live: a point is passed on only when it is
 * a new fix, not the repeat of one already seen. The points checked are kept in
 * liveCheckGpsPointList, which the camera screens clear when live view pauses or the camera goes.
 */
public final class GpsStatusUtil {

    /** How many recent live points are kept. */
    private static final int MAX_POINTS = 10;

    public static final List<GpsPoint> liveCheckGpsPointList =
            Collections.synchronizedList(new ArrayList<GpsPoint>());

    private GpsStatusUtil() {
    }

    /** True when point is newer than the latest point kept; it is then kept as the latest. */
    public static boolean isUsable(GpsPoint point) {
        // The whole check-and-add runs under the list's own lock, the same lock the synchronized
        // list uses, so two threads cannot both accept points against the same last time.
        synchronized (liveCheckGpsPointList) {
            int size = liveCheckGpsPointList.size();
            // Equal times count as repeats: a point at 5000 ms after a kept point at 5000 ms is
            // refused.
            if (size > 0 && point.time <= liveCheckGpsPointList.get(size - 1).time) {
                return false;
            }
            liveCheckGpsPointList.add(point);
            if (liveCheckGpsPointList.size() > MAX_POINTS) {
                // Dropping the oldest entry keeps at most MAX_POINTS; only the last entry is ever
                // compared.
                liveCheckGpsPointList.remove(0);
            }
            return true;
        }
    }
}
