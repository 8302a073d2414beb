/*
 * Shows live sport data for a track under playback: altitude, sensor, speed, a small track map
 * and, when the track holds a complete timed segment, race timing. setTrack reloads points only
 * when the track changed, locateSegments finds the timed segment and realigns its point times, and
 * updateTrack records the start time and total descent. refresh maps the playback clock onto the
 * latest point at or before it, and updateProgress redraws the child panels only when that point
 * changes, then reposts message 1001 on the main-thread handler to poll again while not stopped.
 * Orientation changes and activity resume rescale the panels through applyScale.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.map.bounds.GpsPoint;
import app.bootstrap.util.DelayUtil;
import lib.base.util.Logger;
import player.base.PlayerState;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.PanelAtitude;
import com.dalterex.app.ui.widget.sport.PanelRace;
import com.dalterex.app.ui.widget.sport.PanelSensor;
import com.dalterex.app.ui.widget.sport.PanelSpeed;
import com.dalterex.app.ui.widget.sport.PanelTrack;

import java.util.List;

/**
 * Child panels are looked up in initViews during construction, so all panel and text fields are
 * set before any other method runs.
 */
@Deprecated
public class HorizontalPanelView extends AbsPanelView {
    public PanelAtitude altitudePanel;

    public PanelSensor sensorPanel;

    public PanelSpeed speedPanel;

    public PanelTrack trackPanel;

    public PanelRace racePanel;

    public TextView curTimeText;

    /// data model
    public VTrack track;

    /**
     * Playback source; getCurrentPosition is an offset in ms from the first point's time, and null
     * counts as position 0 with no further polling.
     */
    public PlayerState clock;

    /**
     * Points of the current track, replaced only when setTrack sees a different track.
     */
    public List<GpsPoint> points;

    /**
     * 上次解析的轨迹是否含完整计时分段
     */
    public boolean dataReady = false;

    /**
     * 缓存是否需要按时间计时
     */
    public boolean timed = false;

    /**
     * 累计下降高度
     */
    public float descent;

    /**
     * 计时进行中，结束时需显示结果
     */
    public boolean resultShown = false;

    /**
     * 计时开始时间
     */
    public long startMark = 0;

    /**
     * 计时结束时间
     */
    public long endMark = 0;

    /**
     * 计时可见时的最大速度
     */
    public float maxSpeed = 0;

    /**
     * 时间段的起始点索引
     */
    public int startIndex = 0;

    /**
     * 时间段的结束点索引
     */
    public int endIndex = 0;

    /**
     * 缓存起始时间
     */
    public long startTime;

    /**
     * Index of the point last shown by updateProgress; starting at -1 guarantees the first call
     * redraws.
     */
    public int lastIndex = -1;

    /**
     * Set by stop and cleared by setTrack; while true updateProgress posts no further refresh
     * messages.
     */
    public boolean stopped = false;

    /**
     * Message 1001 drives the polling loop: each delivery calls refresh, which may post the next
     * 1001.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                refresh();
            }
        }
    };

    public HorizontalPanelView(Context context) {
        super(context);
        initViews(context);
    }

    public HorizontalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HorizontalPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void stop() {
        stopped = true;

    }

    /**
     * update track data
     */
    public void setTrack(VTrack track, PlayerState player) {
        stopped = false;
        this.clock = player;

        // The clock is kept even for a null track, so later refreshes use it with the old points.
        if (track == null) {
            return;
        }

        // Reload when there are no points yet or the track differs by equals; the same track keeps
        // cached points and segment results.
        boolean changed = points == null || points.isEmpty() || !track.equals(this.track);
        this.track = track;

        if (changed) {
            // dataReady from the previous parse is passed to getGnrmcs, then overwritten with this
            // parse's result.
            points = track.getGnrmcs(dataReady);
            dataReady = timed = locateSegments(points);
            updateTrack();
        }

        // The race time stays hidden until updateProgress reaches the window just before the
        // start.
        curTimeText.setVisibility(View.GONE);
        refresh();
    }

    /**
     * 查找计时分段，并将分段内的点位时间对齐到计时开始时间
     */
    public final boolean locateSegments(List<GpsPoint> points) {
        // Segment types: 2 is the start mark, 3 is inside the segment, 4 is the end mark. The scan
        // stops at the first 4, and a later 2 overwrites the start. maxSpeed is reset here, so it
        // holds the highest value of the current points only.
        if (points == null || points.isEmpty()) {
            return false;
        }

        timed = false;
        maxSpeed = 0;

        // 找到分段情况
        int index = 0;
        for (GpsPoint p : points) {
            // 记录分段点
            if (p.segmentType == 2) {
                startMark = p.time;
                startIndex = index;
            } else if (p.segmentType == 4) {
                endMark = p.time;
                endIndex = index;
                // A segment counts only once an end point is found; a start without an end leaves
                // timed false.
                timed = true;
                break;
            }
            if (p.segmentType == 3) {
                maxSpeed = Math.max(maxSpeed, p.speed);
            }
            ++index;
        }
        // 将计时点位时间匹配
        if (timed) {
            // Each point in the segment gets time startMark plus its elapsed value; for example
            // startMark 50000 and elapsed 1200 give 51200.
            for (int i = startIndex; i <= endIndex; i++) {
                GpsPoint p = points.get(i);
                p.time = startMark + p.elapsed;
            }
        }
        return timed;
    }

    /**
     * update track to ui
     *
     */
    public final void updateTrack() {
        if (points == null || points.isEmpty()) {
            return;
        }

        GpsPoint last = null;
        startTime = 0;
        descent = 0;
        // Descent sums only drops between consecutive points: altitudes 100, 90, 95, 80 give 10 +
        // 15 = 25, rises are ignored.
        for (GpsPoint point : points) {
            if (last == null) {
                startTime = point.time;
            } else {
                if (last.altitude > point.altitude) {
                    descent += (last.altitude - point.altitude);
                }
            }
            last = point;
        }

        trackPanel.setTrack(points);
    }

    /**
     * 开始刷新
     */
    public final void refresh() {
        updateProgress(clock == null ? 0 : clock.getCurrentPosition());
    }

    public int getRefreshFreq() {
        // Timed tracks poll every 100 ms, others at VTrack.REFRESH_FRAME_NORMAL, the same delays
        // updateProgress posts.
        return timed ? 100 : VTrack.REFRESH_FRAME_NORMAL;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean portrait = Configuration.ORIENTATION_PORTRAIT == newConfig.orientation;
        applyScale(portrait);
    }

    /**
     * 根据位置更新缓存状态
     *
     * @param position millisecond
     */
    public void updateProgress(long position) {

        if (points == null || points.isEmpty()) {
            return;
        }

        int index = -1;
        GpsPoint curPoint = null;
        // Scanning stops at the first point later than startTime + position, so index is the last
        // point at or before it: times 0, 1000, 2000 with position 1500 give index 1, and a later
        // first point leaves index -1.
        for (GpsPoint p : points) {
            if (p.time > startTime + position) {
                break;
            }
            index++;
            curPoint = p;
        }

        // Same point as last time: no panel updates, only the next poll. Index 0 is excluded, so
        // sitting on the first point redraws on every poll.
        if (lastIndex == index && index > 0) {
            if (stopped || clock == null) {
                return;
            }

            handler.removeMessages(1001);
            handler.sendEmptyMessageDelayed(1001, timed ? 100 : VTrack.REFRESH_FRAME_NORMAL);
        } else {
            // Position before every point: show the first point.
            if (curPoint == null) {
                curPoint = points.get(0);
            }
            lastIndex = index != -1 ? index : 0;

            altitudePanel.setValue((int) curPoint.altitude, (int) descent, curPoint.slope);

            if (curPoint.hasSensor()) {
                if (sensorPanel.getVisibility() == View.GONE)
                    sensorPanel.setVisibility(VISIBLE);
                sensorPanel.setSensor(curPoint);
            } else {
                if (sensorPanel.getVisibility() == View.VISIBLE)
                    sensorPanel.setVisibility(View.GONE);
            }
            speedPanel.setSpeed(curPoint);
            // indexOf returns the first equal point's index for the track panel's marker.
            trackPanel.setPosition(points.indexOf(curPoint));

            if (timed) {
                racePanel.setVisibility(VISIBLE);
                // Placeholder during the last second before the start; with startMark 60000 this
                // covers times 59000 to 59999.
                if (curPoint.time >= startMark - 1000 && curPoint.time < startMark) {
                    //未开始 --.--
                    if (curTimeText.getVisibility() != VISIBLE)
                        curTimeText.setVisibility(VISIBLE);
                    curTimeText.setText("--.--");
                } else if (curPoint.time >= startMark && curPoint.time < endMark) {
                    // start
                    resultShown = true;
                    racePanel.setShowResult(false);
                    if (curTimeText.getVisibility() != VISIBLE)
                        curTimeText.setVisibility(VISIBLE);
                    curTimeText.setText(DelayUtil.formatTime(curPoint.elapsed));
                    racePanel.setRealValue(curPoint.raceValue, curPoint.elapsed, curPoint.distance);
                } else if (curPoint.time >= endMark) {
                    // end
                    if (resultShown) {
                        resultShown = false;
                        GpsPoint startPoint = points.get(startIndex);
                        GpsPoint endPoint = points.get(endIndex);
                        // Angle from atan2 of the start-to-end altitude change over the end
                        // distance, converted to degrees.
                        double deviation = Math.atan2(endPoint.altitude - startPoint.altitude, endPoint.distance / 1) / 3.14 * 180;
                        // The third value is endPoint.distance * 3600 / endPoint.elapsed; for
                        // example 500 and 60000 give 30.
                        racePanel.setEndValue(deviation, maxSpeed, (endPoint.distance * 3600) / endPoint.elapsed);
                        curTimeText.setText(DelayUtil.formatTime(endPoint.elapsed));
                    }

                } else if (curPoint.time < startMark) {
                    // not start
                    if (curTimeText.getVisibility() == VISIBLE) {
                        resultShown = false;
                        racePanel.reset();
                        curTimeText.setVisibility(View.GONE);
                    }
                }
            } else {
                racePanel.setVisibility(GONE);
            }

            // Reschedule after a redraw, clearing any pending poll first so only one stays queued.
            if (!stopped && clock != null) {
                handler.removeMessages(1001);
                handler.sendEmptyMessageDelayed(1001, timed ? 100 : VTrack.REFRESH_FRAME_NORMAL);
            }

            // Applied after every redraw because the sensor branch above can make that panel
            // visible again.
            if (DalterexSDK.appMode == AppMode.aspiring) {
                altitudePanel.setVisibility(GONE);
                sensorPanel.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onActivityDestroy(BaseActivity activity) {
        super.onActivityDestroy(activity);
        stop();
    }

    @Override
    public void onActivityResume(BaseActivity activity) {
        super.onActivityResume(activity);
        boolean portrait = activity.isPortrait();
        applyScale(portrait);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.sport_horizontal_panel_layout, this);
        altitudePanel = findViewById(R.id.panel_altiude);
        sensorPanel = findViewById(R.id.panel_sensor);
        speedPanel = findViewById(R.id.panel_speed);
        trackPanel = findViewById(R.id.panel_track);
        racePanel = findViewById(R.id.panel_race);
        curTimeText = findViewById(R.id.race_cur_time);
        curTimeText.setVisibility(GONE);

        // Scale from the orientation in effect at construction; later changes arrive through
        // onConfigurationChanged and onActivityResume.
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        applyScale(portrait);
    }

    /**
     * portrait 是否竖屏
     */
    public void applyScale(boolean portrait) {
        // Portrait shrinks to 70%: a dimension resolving to 162 px becomes 113 px.
        float value = portrait ? 0.7f : 1.0f;
        // Stored first so the getScaled calls below use the new ratio.
        setRatio(value);
        Logger.d("HorizontalPanelView", "updateScale:" + value);
        altitudePanel.setRatio(ratio);
        sensorPanel.setRatio(ratio);
        speedPanel.setRatio(ratio);
        racePanel.setRatio(ratio);
        curTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(R.dimen.sp_40));
        // trackPanel gets only a new size here, no ratio.
        sensorPanel.getLayoutParams().height = getScaledDimen(R.dimen.dp_54);
        sensorPanel.getLayoutParams().width = getScaledDimen(R.dimen.dp_54);
        speedPanel.getLayoutParams().height = getScaledDimen(R.dimen.dp_96);
        speedPanel.getLayoutParams().width = getScaledDimen(R.dimen.dp_96);
        trackPanel.getLayoutParams().height = getScaledDimen(R.dimen.dp_124);
        trackPanel.getLayoutParams().width = getScaledDimen(R.dimen.dp_124);
    }
}
