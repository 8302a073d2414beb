/*
 * Loads the GPS track, AR lane and car data, and gyro samples for one recording file, then maps a
 * playback time onto each stream. The constructor loads all three and sets a validity flag per
 * stream. initPresenter must run next, since updateAt and getRefreshInterval both use the
 * presenter it creates. updateAt takes a time in milliseconds from playback start, picks the
 * current GPS point, AR frame and gyro sample, passes them to the presenter and sets its change
 * flags.
 */
package app.widget.data;

import app.ai.cardet.ArDataUtils;
import app.ai.cardet.gyro.GyroData;
import app.ai.cardet.gyro.GyroLoader;
import app.map.bounds.GpsPoint;

import lib.base.util.Logger;

import com.dalterex.app.core.libs.ai.model.CarInfoData;
import com.dalterex.app.core.libs.ai.model.LaneLineData;
import com.dalterex.app.core.modules.album.model.VTrack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TplDataSource {

    public List<GpsPoint> gpsPoints;
    public GyroData gyroData;
    public VTrack track;
    public DefaultDataPresenter presenter;
    public long baseTime;
    /**
     * Cursor into gpsPoints; the GPS search resumes here, so forward playback does not rescan from
     * the first point.
     */
    public int gpsIndex;
    public long lastGpsTime;
    public Map<Integer, LaneLineData> laneLines;
    public Map<Integer, List<CarInfoData>> carInfos;
    /**
     * updateAt multiplies the time in milliseconds by this count and divides by 1000 to get the AR
     * key.
     */
    public int arCount;
    public long arLastIndex;
    public long gyroLastIndex;
    public boolean gpsValid;
    public boolean arValid;
    public boolean gyroValid;

    public TplDataSource(String filePath) {
        this.gpsIndex = 0;
        this.lastGpsTime = 0;
        this.laneLines = new LinkedHashMap<>();
        this.carInfos = new LinkedHashMap<>();
        this.arCount = 0;
        this.arLastIndex = 0;
        this.gyroLastIndex = 0;
        this.gpsValid = false;
        this.arValid = false;
        this.gyroValid = false;
        this.track = new VTrack(filePath);
        gpsPoints = this.track.getGnrmcs(false);
        // A null or empty list leaves gpsValid false.
        gpsValid = gpsPoints != null && gpsPoints.size() > 0;
        this.arCount = ArDataUtils.loadArData(filePath, this.laneLines, this.carInfos);
        arValid = this.arCount > 0;
        this.gyroData = GyroLoader.load(filePath);
        if (this.gyroData != null && this.gyroData.count > 0) {
            this.gyroValid = true;
        }
    }

    public boolean isDataValid() {
        Logger.debug("TplDataSource", "isGpsDataValid :"+gpsValid+",isArDataValid:"+arValid+",isGyroDataValid:"+gyroValid);
        // True if any one of the three streams loaded.
        return gpsValid || arValid || gyroValid;
    }

    /**
     * baseTime comes from the first GPS point, else the gyro start time, else stays 0; the race
     * scan runs only when GPS is present.
     */
    public void initPresenter() {
        presenter = new DefaultDataPresenter(this);
        if (gpsValid) {
            this.baseTime = gpsPoints.get(0).time;
            presenter.processRaceList(gpsPoints);
        } else if (this.gyroValid) {
            this.baseTime = gyroData.startTime;
        }
        presenter.baseTime = this.baseTime;
    }
    
    public int  getRefreshInterval(){
        // 100 when a race end exists or any lane data loaded; otherwise the track's normal frame
        // interval.
        return  (!presenter.hasRaceEnd && laneLines.size() <= 0)? VTrack.REFRESH_FRAME_NORMAL : 100;
    }

    public DefaultDataPresenter updateAt(long time, boolean forceRefresh) {
        if (this.gpsValid) {
            long timeStamp = baseTime + time;
            // Seeking backwards restarts the search from the first point.
            if (timeStamp < lastGpsTime) {
                this.gpsIndex = 0;
            }
            GpsPoint point = null;
            int index = this.gpsIndex;
            lastGpsTime = timeStamp;
            // Finds the first point with time at or after timeStamp; with times 0, 1000, 2000 and
            // baseTime 0, time 1500 picks index 2. If none qualifies, index stays at gpsIndex.
            for (int i = index; i < this.gpsPoints.size(); i++) {
                point = this.gpsPoints.get(i);
                if (point.time >= timeStamp) {
                    index = i;
                    break;
                }
            }
            // An index of 0 forces an update on every call, so the first point is shown even
            // though the cursor has not moved.
            boolean refresh = index != gpsIndex || index <= 0;
            if (refresh) {
                gpsIndex = index;
                presenter.updateData(point);
            }
            // forceRefresh only sets the flag; it does not re-run updateData.
            presenter.gpsChanged = refresh || forceRefresh;
        }

        if (this.arValid) {
            // arCount 30 and time 2500 give key 75; a key absent from the maps stores null in the
            // presenter.
            long arIndex = (int) ((time * arCount) / 1000);
            boolean refresh = arLastIndex != arIndex || arIndex <= 0;
            if (refresh) {
                arLastIndex = arIndex;
                presenter.laneLine = laneLines.get((int) arIndex);
                presenter.carInfos = carInfos.get((int) arIndex);
            }
            presenter.arChanged = refresh || forceRefresh;
        }

        if (this.gyroValid) {
            // sampleRate 100 and time 2500 give index 250; an index past the sample count clears
            // the presenter's current gyro point.
            long gyroIndex = (int) ((time * gyroData.sampleRate) / 1000);
            boolean refresh = gyroLastIndex != gyroIndex || gyroIndex <= 0;
            if (refresh) {
                gyroLastIndex = gyroIndex;
                presenter.updateGyroPoint(gyroData, (int) gyroIndex);
            }
            presenter.gyroChanged = refresh || forceRefresh;
        }
        return presenter;
    }

}
