/*
 * Draws a video playback overlay with play/pause, a seek bar, a speed picker grid, a sport-data
 * panel switch and fit-screen and recovery buttons, and passes the user's choices to one
 * PlayerState and, if one is set, to a second one that follows pause, resume, seek and speed.
 * Every constructor calls init, which binds the views, loads the speed tables and wires the
 * listeners. The time display is polled: refreshProgress reads the player, updates the views and,
 * while the controls are shown, schedules itself again through progressHandler. Showing or hiding
 * the controls starts or stops that polling loop, and so does the window's visibility.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bootstrap.AppBootstrap;
import app.bootstrap.data.prefs.PreferenceUtil;
import app.util.StringUtils;
import app.util.WeakHandler;
import lib.base.util.Logger;
import player.base.PlayerState;

import com.dalterex.app.R;
import com.dalterex.app.ui.fw.gpstpl.DadaTplViewLayout;

public class SimplePlayerControllerLayout extends PlayerControllerGestureLayout implements View.OnClickListener {
    public Context context;

    public View rootView;

    public ImageView playPauseButton;

    public TextView speedText;

    public ImageView sportSwitchButton;

    public ImageView fitScreenButton;

    public DadaTplViewLayout sportPanel;

    public ImageView recoveryButton;

    public View gridParent;

    public GridView gridView;

    public ViewGroup progressLayout;

    public TextView currentTimeView;

    public TextView totalTimeView;

    public SeekBar progressBar;

    public String[] speedLabels;

    /**
     * Default seven-entry table, but init calls applySpeedConfig, which replaces it with a
     * six-entry table matching the label array, so the picker never uses this one.
     */
    public float[] speedValues = new float[]{0.033F, 0.2F, 0.5F, 1F, 3, 5, 10};

    /**
     * Index into both speedValues and speedLabels; 3 selects 1F, normal speed, in both tables that
     * applySpeedConfig installs.
     */
    public int speedIndex = 3;

    /**
     * Last seek bar position the user released, in MULTI-scaled steps.
     */
    public int seekProgress = 0;

    /**
     * Set when the user starts dragging; while it is true, refreshProgress skips reading the
     * player and only reschedules itself, so the thumb is not pulled back under the finger.
     */
    public boolean seeking;

    public boolean playing = false;

    public boolean controlsVisible = false;

    public boolean remotePlay = false;

    public boolean speedEnabled = true;

    /**
     * Current playback speed; refreshProgress divides its 500 ms poll interval by it.
     */
    public float speedFactor = 1.0f;

    public PlayerState player;
    /**
     * Optional follower player that repeats the pause, resume, seek and speed changes made on
     * player.
     */
    public PlayerState secondPlayer;
    public OsdListener osdListener;

    /**
     * Scale between player time and seek bar steps: a duration of 90 gives a bar max of 9000, and
     * a bar position of 4550 seeks to 45 by integer division.
     */
    public static final int MULTI = 100;

    /**
     * Message code that progressHandler routes to refreshProgress.
     */
    private final int UPDATE_PROGRESS = 1;


    public SimplePlayerControllerLayout(Context context) {
        super(context);
        init(context);
    }

    public SimplePlayerControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimplePlayerControllerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public static interface OsdListener {
        void onOsdVisibilityChanged(boolean visible);
        void onOsdShow();
    }

    public void setOsdOnShowListener(OsdListener osdListener) {
        this.osdListener = osdListener;
    }

    public void setPlayerLib(PlayerState playerState) {
        player = playerState;
    }

    public void setPlayerLib2(PlayerState playerState) {
        // Attaching a second player turns the fit-screen feature off and hides its button;
        // fit-mode taps in onClick go to player alone.
        secondPlayer = playerState;
        fitScreenEnabled = false;
        setFitScreenVisible(false);
    }

    /**
     * Delivers the delayed UPDATE_PROGRESS messages that keep the progress display polling; any
     * other message code is ignored.
     */
    public WeakHandler<SimplePlayerControllerLayout> progressHandler = new WeakHandler<SimplePlayerControllerLayout>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    refreshProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the whole controller, for players that bring their own controls.
     */
    public void hide() {
        setControlsVisible(false);
        setVisibility(GONE);
    }

    /**
     * Offers the sport-data overlay switch only where the device's recordings carry that data.
     */
    public void setOsdEnabled(boolean enabled) {
        sportSwitchButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Starts the attached player on its own (for cameras whose playback the controller drives),
     * showing the controls or not.
     */
    public void startPlay(boolean showControls) {
        player.play();
        // The play drawable marks the playing state here and in refreshProgress, and the pause
        // drawable marks the paused state.
        playPauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_play));
        setControlsVisible(showControls);
    }

    public void setRemotePlay(boolean remotePlay) {
        // Switching between remote and local playback reloads the labels and speeds, then redraws
        // the grid with the new set.
        this.remotePlay = remotePlay;
        applySpeedConfig();
        speedAdapter.notifyDataSetChanged();

    }

    public final void applySpeedConfig() {
        // Remote speeds top out at 5 and local speeds at 10; the label array must list entries in
        // the same order, since setSpeedIndex uses one index into both.
        speedLabels = context.getResources().getStringArray(remotePlay ? R.array.remote_video_speed_play : R.array.local_video_speed_play);
        if (this.remotePlay) {
            speedValues = new float[]{0.033F, 0.2F, 0.5F, 1F, 3, 5};
        } else {
            speedValues = new float[]{0.033F, 0.2F, 0.5F, 1F, 3, 10};
        }

    }

    @Override
    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public void setFitScreenVisible(boolean recoveryVisible) {
        fitScreenButton.setVisibility(recoveryVisible ? VISIBLE : GONE);
    }

    public void setRecoveryVisible(boolean recoveryVisible) {
        recoveryButton.setVisibility(recoveryVisible ? VISIBLE : GONE);
    }

    public void setSportPanel(boolean visible, DadaTplViewLayout sportPanelLayout) {
        sportPanel = sportPanelLayout;
        // When enabled, the panel's visibility comes from the stored preference, which defaults to
        // shown; when disabled, the switch and the panel are hidden and the preference is left
        // untouched.
        if (visible) {
            sportSwitchButton.setVisibility(VISIBLE);
            setSportPanelVisible(PreferenceUtil.getBoolean("sport_data_osd_switch_tagboolean", true));
        } else {
            sportSwitchButton.setVisibility(GONE);
            sportPanelLayout.setVisibility(GONE);
        }
    }

    public final void setSportPanelVisible(boolean sportPanelVisible) {
        // Persisting the choice lets the next setSportPanel call restore it.
        PreferenceUtil.putBoolean("sport_data_osd_switch_tagboolean", sportPanelVisible);
        sportPanel.setVisibility(sportPanelVisible ? VISIBLE : GONE);
        sportSwitchButton.setImageResource(sportPanelVisible ? R.drawable.video_btn_sr_off : R.drawable.video_btn_sr_on);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        // A detector already created by the superclass is kept; otherwise a new one is built with
        // this layout as its listener.
        if (gestureDetector == null) gestureDetector = new GestureDetector(context, this);
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // lookups on rootView and on this find the same children.
        rootView = inflate(context, R.layout.widget_play_simple_controller_layout, this);
        playPauseButton = (ImageView) rootView.findViewById(R.id.iv_pause_video);
        speedText = (TextView) rootView.findViewById(R.id.tv_play_speed);
        sportSwitchButton = (ImageView) rootView.findViewById(R.id.tv_sport_panel_switch);
        fitScreenButton = (ImageView) rootView.findViewById(R.id.tv_fit_screen_switch);
        recoveryButton = (ImageView) findViewById(R.id.tv_play_screen_switch);

        // The speed picker and fit-screen availability come from the registered camera adapter's
        // feature flags.
        speedEnabled = AppBootstrap.getInstance().cameraRegistry.adapter.isFeatureF();
        fitScreenEnabled = AppBootstrap.getInstance().cameraRegistry.adapter.isFeatureEnabled();

        progressLayout = (ViewGroup) rootView.findViewById(R.id.ll_player_progress_layout);
        gridParent = rootView.findViewById(R.id.gridparent);

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        currentTimeView = (TextView) rootView.findViewById(R.id.tv_current_video_time);
        totalTimeView = (TextView) rootView.findViewById(R.id.tv_total_video_time);
        progressBar = (SeekBar) rootView.findViewById(R.id.time_seek_bar);
        gridParent.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        sportSwitchButton.setOnClickListener(this);
        fitScreenButton.setOnClickListener(this);
        // Must run before the adapter is set, because SpeedAdapter counts speedLabels, which this
        // call fills.
        applySpeedConfig();
        gridView.setAdapter(speedAdapter = new SpeedAdapter());

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time label here; the programmatic setProgress in
                // refreshProgress writes the label itself.
                if (fromUser) {
                    currentTimeView.setText(StringUtils.formatTime(progress / MULTI));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek and the reset of seeking happen only while the controls are visible;
                // both players get the same position, the bar value divided by MULTI.
                if (controlsVisible) {
                    seekProgress = seekBar.getProgress();
                    player.seekTo(seekProgress / MULTI);
                    if (secondPlayer != null) {
                        secondPlayer.seekTo(seekProgress / MULTI);
                    }
                    seeking = false;
                }
            }
        });

        // Starts with the transport controls hidden, matching controlsVisible being false.
        rootView.setVisibility(VISIBLE);
        playPauseButton.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
    }

    @Override
    public View getScaleView() {
        // The gesture base scales the video view's container; null means there is no player or no
        // video view yet.
        if (player != null && player.videoView != null) {
            return (ViewGroup) player.videoView.getParent();
        }
        return null;
    }

    @Override
    public void onScale(int left, int top, float factor) {
        // Pinch offsets go to the player, and applyLayout repositions the video.
        player.setOffsetX(left);
        player.setOffsetY(top);
        player.applyLayout();
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        // A single tap toggles the controls, which also starts or stops progress polling.
        boolean isShow = !controlsVisible;
        setControlsVisible(isShow);
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Logger.d("SimplePlayerControllerLayout", "onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        // Polling resumes when the window becomes visible, and every pending message is dropped
        // when it is hidden.
        if (visibility == VISIBLE) {
            refreshProgress();
        } else if (visibility == INVISIBLE || visibility == GONE) {
            progressHandler.removeCallbacksAndMessages(null);
        }


    }

    public void setSpeedTextVisible(boolean visible) {
        // The label shows only when the caller asks for it and the camera supports speed changes.
        speedText.setVisibility(visible && speedEnabled ? VISIBLE : GONE);
    }

    public void hideProgressViews() {
        progressBar.setVisibility(INVISIBLE);
        currentTimeView.setVisibility(GONE);
        totalTimeView.setVisibility(GONE);
        speedText.setVisibility(GONE);
    }

    public void refreshProgress() {
        // Retries every 500 ms until the drag ends and a player is attached.
        if (seeking || player == null) {
            progressHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
            return;
        }
        playing = player.isPlaying();
        int duration = (int) player.getDuration();
        playPauseButton.setImageDrawable(context.getDrawable(playing ? R.drawable.video_btn_play : R.drawable.video_btn_pause));
        // A duration of 120 gives a max of 12000; the max is reset only when the duration changes.
        int progressMax = duration * MULTI;
        if (progressMax != progressBar.getMax()) progressBar.setMax(progressMax);
        long progress = player.getCurrentPosition();
        // Clamps the position to the duration once it reaches it or the player reports a playback
        // end, so the bar sits full at the end.
        if ((progress >= duration && duration > 0) || player.getStatus() == PlayerState.Status.PLAYER_PLAYBACK_END || player.getStatus() == PlayerState.Status.PLAYER_END) {
            progress = duration;
        }
        progressBar.setProgress((int) (progress * MULTI));
        currentTimeView.setText(StringUtils.formatTime(progress));
        totalTimeView.setText("/" + (duration == 0 ? "--:--" : StringUtils.formatTime(duration)));
        if (controlsVisible) {
            // Removing the pending message first keeps a single poll chain, even when taps or
            // speed changes also call refreshProgress.
            progressHandler.removeMessages(UPDATE_PROGRESS);
            // The interval shrinks with faster playback and never exceeds 500 ms: speed 10 gives
            // 50 ms, speed 3 gives 166 ms, and speed 0.5 would give 1000 but is capped at 500.
            long autoRefreshTime = (long) (500 / speedFactor);
            autoRefreshTime = autoRefreshTime <= 500 ? autoRefreshTime : 500;
            progressHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, autoRefreshTime);
        }
    }

    public void setControlsVisible(boolean visible) {
        // The listener hears of the change before the views update; hiding also cancels every
        // pending handler message.
        this.controlsVisible = visible;
        if (osdListener != null) {
            osdListener.onOsdVisibilityChanged(visible);
        }
        playPauseButton.setVisibility(visible ? VISIBLE : GONE);
        progressLayout.setVisibility(visible ? VISIBLE : GONE);
        if (controlsVisible) {
            refreshProgress();
        } else {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }


    private void setSpeedIndex(final int speedIndex) {
        // Picking the index that is already selected does nothing.
        if (this.speedIndex == speedIndex) return;
        final float speed = speedValues[speedIndex];
        // Speeds below 0.5 (0.033 and 0.2) play muted; 0.5 and above unmute.
        if (speed < 0.5) {
            player.setMute(true);
        } else {
            player.setMute(false);
        }
        // The follower, speedFactor and label change only when the main player accepts the speed,
        // but speedIndex is stored either way.
        if (player.setSpeed(speed)) {
            if (secondPlayer != null)
                secondPlayer.setSpeed(speed);
            speedFactor = speed;
            speedText.setText(speedLabels[speedIndex]);
            Logger.d("SimplePlayerControllerLayout", "cur player speed is:" + player.getSpeed());

        }
        this.speedIndex = speedIndex;
        refreshProgress();

    }

    public void resetSpeed() {
        // Returns the picker highlight, label and poll factor to normal speed (index 3, 1.0); the
        // players' speed is not set here.
        speedIndex = 3;
        speedAdapter.notifyDataSetChanged();
        speedFactor = 1.0f;
        speedText.setText(speedLabels[speedIndex]);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait selects video_btn_recovery, and any other orientation selects the 02 variant.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        recoveryButton.setImageResource(isLandscape ? R.drawable.video_btn_recovery : R.drawable.video_btn_recovery02);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            /* 播放暂停 */
            case R.id.iv_pause_video:
                // With no URL loaded, the tap goes to osdListener.onOsdShow instead of the player.
                if (StringUtils.isEmpty(player.url)) {
                    osdListener.onOsdShow();
                    break;
                }
                // The follower receives whatever command the main player's own state selects.
                if (player.isPlaying()) {
                    player.pause();
                    if (secondPlayer != null) {
                        secondPlayer.pause();
                    }
                    playPauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_pause));
                } else {
                    player.resume();
                    if (secondPlayer != null) {
                        secondPlayer.resume();
                    }
                    playPauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_play));
                }
                break;

            case R.id.tv_sport_panel_switch:
                boolean sportPanelVisible = PreferenceUtil.getBoolean("sport_data_osd_switch_tagboolean", true);
                setSportPanelVisible(!sportPanelVisible);
                break;
            /* 在适配模式 1 与 8 之间切换 */
            case R.id.tv_fit_screen_switch:
                int fitMode = player.getFitMode();
                // Any mode other than 1 switches to 1.
                player.setFitMode(fitMode == 1 ? 8 : 1);
                player.applyLayout();
                break;
            /*播放速度*/
            case R.id.tv_play_speed:
                // The speed grid replaces the progress row until a speed is picked or the grid
                // backdrop is tapped.
                gridParent.setVisibility(VISIBLE);
                progressLayout.setVisibility(GONE);
                speedAdapter.notifyDataSetChanged();
                break;
            /* 关闭速度选择 */
            case R.id.gridview:
            case R.id.gridparent:
                gridParent.setVisibility(GONE);
                progressLayout.setVisibility(VISIBLE);

                break;

        }
    }

    public SpeedAdapter speedAdapter;

    /**
     * Builds one cell per speed label and highlights the one at speedIndex; each cell's tag
     * carries its position back to onClick.
     */
    public class SpeedAdapter extends BaseAdapter implements View.OnClickListener {


        @Override
        public int getCount() {
            return speedLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return speedLabels[position];

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = inflate(getContext(), R.layout.video_speed_item, null);
            TextView tv = (TextView) root.findViewById(R.id.tv_speed);
            tv.setText(getItem(position).toString());
            if (speedIndex == position) {
                tv.setBackgroundResource(R.drawable.round_blue_small_nor);

            } else {
                tv.setBackgroundResource(R.drawable.round_black_small_nor);

            }
            // onClick casts this tag back to Integer to pass to setSpeedIndex.
            tv.setTag(position);
            tv.setOnClickListener(this);
            return root;
        }

        @Override
        public void onClick(View v) {
            // Closes the grid and restores the progress row before the chosen speed is applied.
            gridParent.setVisibility(GONE);
            progressLayout.setVisibility(VISIBLE);

            setSpeedIndex((Integer) v.getTag());
        }
    }
}
