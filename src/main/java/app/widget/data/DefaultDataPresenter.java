/*
 * Holds playback display state for one recording: speed, gyro axes, AR lane and car data, and a
 * string map of formatted values under keys such as "cur_altitude" and "race_slope".
 * processRaceList runs once over the whole GPS list to find a race segment; updateData is then
 * called with each current GPS point and, when a race end was found, updates race show/hide state
 * through updateRaceStatus. upAltitude and previousPoint carry over between updateData calls, so
 * the climb total depends on the order points arrive. The gpsChanged, arChanged and gyroChanged
 * flags are set by TplDataSource.updateAt.
 */
package app.widget.data;

import android.util.Log;

import app.ai.cardet.gyro.GyroData;
import app.ai.cardet.gyro.GyroSample;
import app.bootstrap.util.DelayUtil;
import app.map.bounds.GpsPoint;

import com.dalterex.app.core.libs.ai.model.CarInfoData;
import com.dalterex.app.core.libs.ai.model.LaneLineData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultDataPresenter {

    public LaneLineData laneLine;
    public List<CarInfoData> carInfos;
    /**
     * Formatted display strings; a value of UI_SHOW or UI_HIDE marks a key as visible or hidden
     * rather than holding text.
     */
    public Map<String, String> values;
    public boolean gpsChanged;
    public boolean arChanged;
    public boolean gyroChanged;
    public float currentSpeed;
    /**
     * Stays -1 until updateGyroPoint stores an in-range index.
     */
    public int gyroIndex;
    public float gyroX;
    public float gyroY;
    public float gyroZ;
    public boolean hasValidGps;
    public GyroSample currentGyroPoint;
    public static final String UI_SHOW = "show";
    public static final String UI_HIDE = "hide";

    public GpsPoint previousPoint;
    public int raceStartIndex;
    public int raceEndIndex;
    public long raceStartTime;
    public long raceEndTime;
    public GpsPoint raceStartPoint;
    public GpsPoint raceEndPoint;
    /**
     * Set only by processRaceList; while false, updateData skips race handling.
     */
    public boolean hasRaceEnd = false;
    public float maxSpeed;
    /**
     * Running climb total; nothing shown here resets it, so it only grows.
     */
    public float upAltitude = 0f;
    public String raceType = "--";
    public boolean inRace = false;
    public boolean raceFinished = false;
    public long baseTime;
    
    public DefaultDataPresenter(TplDataSource dataSource) {
        this.maxSpeed = 0f;
        this.raceStartIndex = 0;
        this.raceEndIndex = 0;
        this.raceStartTime = 0;
        this.raceEndTime = 0;
        this.values = new HashMap<>();
        this.hasValidGps = true;
        this.gyroIndex = -1;
        this.gpsChanged = false;
        this.arChanged = false;
        this.gyroChanged = false;
    }

    /**
     * Scans in order, keeping the last start point (type 2) and the highest speed of type-3
     * samples, and stops at the first end point (type 4). A type-3 point before the start still
     * counts toward maxSpeed, and maxSpeed is not reset here. With no end point it returns false
     * and leaves point times untouched. If no start precedes the end, raceStartIndex keeps its
     * prior value, 0 after construction.
     */
    public boolean processRaceList(List<GpsPoint> points) {
        hasRaceEnd = false;
        int index = 0;
        int size = points.size();
        for (; index < size; index++) {
            GpsPoint p = points.get(index);
            // 2: race start, 4: race end, 3: speed sample
            if (p.segmentType == 2) {
                this.raceStartTime = p.time;
                this.raceStartIndex = index;
                this.raceStartPoint = p;
            } else if (p.segmentType == 4) {
                this.raceEndTime = p.time;
                this.raceEndIndex = index;
                this.raceEndPoint = p;
                this.hasRaceEnd = true;
                this.raceType = accelerationLabel(p.accelType);
                break;
            } else if (p.segmentType == 3) {
                this.maxSpeed = Math.max(maxSpeed, p.speed);
            }
        }
        if (this.hasRaceEnd) {
            // Rewrites each point from start to end as raceStartTime + elapsed; with start at
            // 5000, a point with elapsed 1200 gets time 6200.
            for (int i = raceStartIndex; i <= raceEndIndex; i++) {
                GpsPoint p = points.get(i);
                p.time = raceStartTime + p.elapsed;
                Log.v("DefaultDataPresenter", p.time + "");
            }
            return true;
        }
        return false;
    }

    public void updateData(GpsPoint point) {
        this.currentSpeed = point.speed;
        this.hasValidGps = point.isValid();
        this.gyroX = point.gyroX;
        this.gyroY = point.gyroY;
        this.gyroZ = point.gyroZ;
        // Two sentinel altitudes: -999 hides both altitude fields and -1 shows "--" for both.
        if (point.altitude == -999.0F) {
            this.values.put("cur_altitude", UI_HIDE);
            this.values.put("up_altitude", UI_HIDE);
        } else if (point.altitude == -1.0F) {
            this.values.put("cur_altitude", "--");
            this.values.put("up_altitude", "--");
        } else {
            this.values.put("cur_altitude", String.format("%.1fm", point.altitude));
            if (this.previousPoint != null) {
                // Counts only rises: current minus previous, when positive. 102.5 then 105.0 adds
                // 2.5, and a drop adds 0. A sentinel previous altitude adds nothing.
                float prevAlt = this.previousPoint.altitude;
                if (prevAlt != -999.0F && prevAlt != -1.0F) {
                    float diff = point.altitude - prevAlt;
                    this.upAltitude += diff > 0 ? diff : 0.0f;
                }
            }
            this.values.put("up_altitude", String.format("%.1fm", upAltitude));
        }

        // Pressure uses the same two sentinels; real readings are truncated to whole hPa, so
        // 1013.8 shows "1013hPa".
        if (point.pressure == -1.0) {
            this.values.put("press", "--");
        } else if (point.pressure == -999.0) {
            this.values.put("press", UI_HIDE);
        } else {
            this.values.put("press", (int) point.pressure + "hPa");
        }

        if (this.hasRaceEnd) {
            updateRaceStatus(point);
        }

        // Stored last so the next call measures its climb against this point.
        this.previousPoint = point;
    }

    /**
     * inRace turns on only for a point in the second before raceStartTime (start − 1000 inclusive
     * to start exclusive); a point that lands at or past the start without first hitting that
     * window leaves it off. Once racing, the end point or any point at or after raceEndTime
     * computes the statistics and sets raceFinished. Moving back before start − 1000 clears
     * inRace, and any point before raceEndTime clears raceFinished. With start at 10000, a point
     * at 9500 sets inRace and one at 8900 clears it.
     */
    private void updateRaceStatus(GpsPoint point) {
        if (!this.inRace && point.time >= this.raceStartTime - 1000
                && point.time < this.raceStartTime) {
            this.inRace = true;
        } else if (this.inRace && !this.raceFinished) {
            if (point == this.raceEndPoint || point.time >= this.raceEndTime) {
                // Slope is the atan2 of the start-to-end climb over the end point's distance, in
                // degrees; climb 10 over distance 100 gives about 0.0997 rad, shown as 5.7°.
                float alt = raceEndPoint.altitude - raceStartPoint.altitude;
                double distance = raceEndPoint.distance;
                double radians = Math.atan2(alt, distance);
                double angle = (radians / 3.14) * 180;
                this.values.put("race_slope", String.format("%.1f\u00B0", angle));
                this.values.put("race_max_speed", String.format("%.1fkm/h", maxSpeed));
                // Average is end distance × 3600 ÷ end elapsed, appended unformatted; 400 and
                // 20000 give "72.0km/h".
                this.values.put("race_avg_speed", (raceEndPoint.distance * 3600 / raceEndPoint.elapsed) + "km/h");
                this.raceFinished = true;
            }
        }

        if (point.time < this.raceStartTime - 1000) {
            this.inRace = false;
        }

        if (point.time < this.raceEndTime) {
            this.raceFinished = false;
        }

        // Written on every call so race panels can be shown or hidden whatever branch ran above.
        this.values.put("show_race", this.inRace ? UI_SHOW : UI_HIDE);
        this.values.put("show_race_statis", this.raceFinished ? UI_SHOW : UI_HIDE);

        // Live race fields refresh only while racing and unfinished; elapsed 0 shows "--.--".
        if (this.inRace && !this.raceFinished) {
            this.values.put("race_type", this.raceType);
            this.values.put("race_duration_center", point.elapsed == 0 ? "--.--" : DelayUtil.formatDuration(point.elapsed));
            this.values.put("race_duration", point.elapsed == 0 ? "--.--":DelayUtil.formatDuration(point.elapsed) + "s");
            this.values.put("race_distance", point.distance + "m");
        }
    }

    /**
     * An index at or past data.count only clears currentGyroPoint, leaving the axes and gyroIndex
     * at their previous values. Otherwise the axes come from the parallel x/y/z arrays,
     * hasValidGps becomes true, and the sample object is fetched for the same index.
     */
    public void updateGyroPoint(GyroData data, int index) {
        if (index >= data.count) {
            this.currentGyroPoint = null;
        } else {
            this.gyroX = data.xValues[index];
            this.gyroY = data.yValues[index];
            this.gyroZ = data.zValues[index];
            this.hasValidGps = true;
            this.gyroIndex = index;
            this.currentGyroPoint = data.sample(index);
        }
    }

    /**
     * Codes 0, 1, 3 and 4 have their own labels; any other code, 2 included, falls to "0-100m".
     */
    public String accelerationLabel(int type) {
        switch (type) {
            case 0:
                return "0-100km/h";
            case 3:
                return "0-200m";
            case 4:
                return "0-400m";
            case 1:
                return "60-120km/h";
            default:
                return "0-100m";
        }
    }

}
