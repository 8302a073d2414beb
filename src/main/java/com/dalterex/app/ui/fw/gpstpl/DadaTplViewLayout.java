/*
 * Lays a data template's widgets over a player's content view, feeds them time-based data, and can
 * render a range of frames into a temporary file that is later read back as a watermark overlay.
 * loadDataSource must run before setDataTpl, which otherwise returns early. onLayout and
 * updateSyncBounds record this view's bounds and the player's bounds, and either one can trigger
 * rebuildWidgets, which recreates the widget views inside contentLayout. A main-looper handler
 * drives two self-rescheduling loops: REFRESH_TIME follows the player position for live display,
 * and WRITE_BITMAP captures one frame per message for writeBitmapFrames. getWatermark then reads
 * those frames back in order, one per frame interval scaled by playRate.
 */
package com.dalterex.app.ui.fw.gpstpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import lib.core.app.module.osd.tpl.TplManager;
import lib.core.app.module.osd.tpl.model.DataTpl;
import lib.core.app.module.osd.tpl.model.VisibilityEvent;
import widget.config.Widget;
import app.widget.WidgetFactory;
import app.widget.data.DefaultDataPresenter;
import app.widget.data.TplDataSource;
import app.chart.style.StyleRenderer;
import lib.common.core.base.util.ByteUtils;
import lib.base.util.Md5Util;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import lib.core.base.common.util.ViewCapture;
import player.base.PlayerState;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts invisible and keeps its widgets in contentLayout, so ViewCapture can snapshot only the
 * widgets.
 */
public class DadaTplViewLayout extends AbsoluteLayout {

    /**
     * Directory prefix for frame files; writeBitmapFrames appends a per-run name to it.
     */
    public static final String tempVideoPath = StorageMgr.TEMP_CACHE_FILE_VIDEO_PATH;

    // handler message: render the next frame and write it to the bitmap file
    private static final int WRITE_BITMAP = 23423;
    // handler message: refresh the widgets with the current data
    private static final int REFRESH_TIME = 23425;

    public Context context;
    public AbsoluteLayout contentLayout;
    public List<StyleRenderer> styleViews = new ArrayList<>();
    /**
     * Source of the live playback position and of the content view bounds copied into the sync
     * fields.
     */
    public PlayerState timeSynchronizer;
    public DataTpl styleTpl;
    public TplDataSource dataSource;

    /**
     * Bounds of this view, -1 until the delayed runnable in onLayout has run.
     */
    public int layoutWidth = -1;
    public int layoutHeight = -1;
    public int layoutX = -1;
    public int layoutY = -1;
    /**
     * Bounds of the player's content view. Captured frames are padded to this size, and the
     * template is aligned to it.
     */
    public int syncWidth = -1;
    public int syncHeight = -1;
    public int syncLeft = -1;
    public int syncTop = -1;

    // frame interval (milliseconds)
    public int frameIntervalMs = 1000;
    // play rate
    public float playRate = 0;
    /**
     * Time passed to getWatermark when the current watermark was decoded; the next frame is read
     * once time moves a full scaled interval past it.
     */
    public long watermarkTime;
    /**
     * Frame file for the current write; releaseResources deletes it.
     */
    public String bitmapPath;
    /**
     * Sequential reader over bitmapPath, opened lazily by getWatermark and kept open so each read
     * continues after the last frame.
     */
    public BufferedInputStream watermarkInput;
    public Bitmap watermark;
    // write bitmap to file
    public BufferedOutputStream outputStream = null;
    /**
     * Next data time to render; WRITE_BITMAP advances it and writeBitmapFrames polls it to know
     * when writing has ended.
     */
    public long offsetMs = 0;
    public long endMs = 0;
    public boolean destroyed = false;
    public boolean detached = false;
    /**
     * True while writeBitmapFrames runs; refreshRealTimeData ignores REFRESH_TIME meanwhile, so
     * live updates cannot overwrite the data being captured.
     */
    public boolean writing = false;
    public Canvas canvas = new Canvas();
    /**
     * Bound to the main looper, so widget updates and captures run on the UI thread whatever
     * thread started them.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WRITE_BITMAP:
                    try {
                        // The view is hidden while frames are rendered at arbitrary offsets and
                        // shown again once the range is finished.
                        if (DadaTplViewLayout.this.getVisibility()
                                == View.VISIBLE) {
                            DadaTplViewLayout.this.setVisibility(View.INVISIBLE);
                        }
                        // Pushes the data for offsetMs into the widgets before the capture, so the
                        // snapshot shows that moment.
                        refreshRealTimeData(offsetMs, WRITE_BITMAP);
                        Logger.verbose("DadaTplViewLayout",
                                "write bitmap , setOffsetMs:" + offsetMs);

                        // Returns null when the capture fails; the frame is then skipped, but
                        // offsetMs still advances.
                        Bitmap bitmap = ViewCapture.capture(contentLayout);
                        if (bitmap != null && outputStream != null) {
                            Bitmap dst = null;
                            // When the player area differs from this view's size, the frame is
                            // redrawn onto a canvas of the player's size.
                            if (syncWidth != layoutWidth ||
                                    syncHeight != layoutHeight) {
                                // Sync size is -1 before the player was measured; in that case no
                                // padding is done and the raw capture is written.
                                if (syncWidth > 0 && syncHeight > 0) {
                                    dst = Bitmap.createBitmap(syncWidth,
                                            syncHeight,
                                            Bitmap.Config.ARGB_8888);

                                    canvas.setBitmap(dst);
                                    // Centred horizontally and aligned to the bottom. Example: a
                                    // 1920x1080 player and a 1280x720 layout give an offset of
                                    // 320, 360.
                                    canvas.drawBitmap(bitmap,
                                            (syncWidth - layoutWidth) / 2,
                                            syncHeight - layoutHeight, null);
                                }
                            }
                            // The padded copy replaces the capture, whose memory is released at
                            // once; the copy is recycled after writing.
                            if (null != dst) {
                                bitmap.recycle();
                                bitmap = dst;
                            }
                            byte[] bytes = encodeBitmap(bitmap);
                            // Each record is a length prefix followed by PNG bytes; getWatermark
                            // reads it back as four bytes plus that many data bytes.
                            outputStream.write(ByteUtils.intToBytes(bytes.length));
                            outputStream.write(bytes);
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        Logger.error("DadaTplViewLayout", e);
                    }
                    // The offset advances even after an exception, so one bad frame cannot stall
                    // the loop.
                    offsetMs += frameIntervalMs;
                    // Detaching stops the chain. Otherwise it re-posts itself until the offset
                    // passes endMs. Example: start 0, end 3000, interval 1000 writes four frames:
                    // 0, 1000, 2000 and 3000.
                    if (!detached) {
                        if (offsetMs <= endMs) {
                            handler.sendEmptyMessage(WRITE_BITMAP);
                        } else {
                            DadaTplViewLayout.this.setVisibility(
                                    View.VISIBLE);
                        }
                    }
                    break;
                case REFRESH_TIME:
                    // Without a player the template is refreshed at time 0.
                    refreshRealTimeData(null == timeSynchronizer ? 0 :
                            timeSynchronizer.getCurrentPosition(), REFRESH_TIME);
                    break;
                default:
                    break;
            }
        }
    };

    public DadaTplViewLayout(Context context) {
        super(context);
        init(context);
    }

    public DadaTplViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DadaTplViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DadaTplViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Requires loadDataSource first; also clears a previous destroy so the refresh loop can run
     * again.
     */
    public void setDataTpl(DataTpl styleTpl,
                           PlayerState timeSynchronizer) {
        Logger.debug("DadaTplViewLayout", "init set data tpl :" + styleTpl.tplName);
        if (null == dataSource) {
            Logger.warn("DadaTplViewLayout", "need invoke 'isValid' first.");
            return;
        }
        dataSource.initPresenter();
        destroyed = false;
        // Widgets are rebuilt here only when a different template replaces an existing one. On
        // first use they come from updateSyncBounds or layout.
        if (null != this.styleTpl && this.styleTpl != styleTpl) {
            this.styleTpl = styleTpl;
            rebuildWidgets(layoutWidth, layoutHeight, layoutX, layoutY, true);
        }
        this.styleTpl = styleTpl;
        this.timeSynchronizer = timeSynchronizer;
        updateSyncBounds();
        for (StyleRenderer view : styleViews) {
            view.setDataSource(dataSource);
        }
        // Drops any pending refresh so that exactly one REFRESH_TIME chain continues from the call
        // below.
        handler.removeMessages(REFRESH_TIME);
        refreshRealTimeData(0, REFRESH_TIME);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.debug("DadaTplViewLayout", hashCode() + " onlayout: left:" + l + ",top:" + t + ",right:" + r + ",bottom:" + b + ",timeSynchronizer:" + timeSynchronizer);

        // postDelayed计算布局信息
        postDelayed(() -> {
            // These fields change only after the 100 ms delay, so a rebuild before then still uses
            // the earlier values.
            layoutWidth = r - l;
            layoutHeight = b - t;
            layoutX = l;
            layoutY = t;
            updateSyncBounds();
        }, 100);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // destroy runs before detached is set. The detached flag then stops the WRITE_BITMAP chain
        // and ends the wait loop in writeBitmapFrames.
        destroy();
        detached = true;
    }

    /**
     * Resets the frame reader, frame file, decoded watermark and playback rate, so a following
     * write or read starts from nothing.
     */
    public final void releaseResources() {
        if (watermarkInput != null) {
            IoUtils.closeQuietly(watermarkInput);
            watermarkInput = null;
        }
        if (!TextUtils.isEmpty(bitmapPath)) {
            File f = new File(bitmapPath);
            if (f.exists()) {
                f.delete();
            }
        }
        if (watermark != null && !watermark.isRecycled()) {
            watermark.recycle();
            watermark = null;
        }
        watermarkTime = 0;
        playRate = 0;
    }

    /**
     * Idempotent through the destroyed flag. Clearing dataSource means setDataTpl needs a new
     * loadDataSource before it can run again.
     */
    public synchronized void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        timeSynchronizer = null;
        styleTpl = null;
        dataSource = null;
        if (handler != null) {
            // Cancels both handler loops, including any WRITE_BITMAP still queued.
            handler.removeCallbacksAndMessages(null);
        }
        releaseResources();
        Logger.debug("DadaTplViewLayout", "destroyed.");
    }

    public final void init(Context context) {
        this.context = context;
        // Calls the superclass directly, giving the initial hidden state without running any
        // override of setVisibility.
        super.setVisibility(INVISIBLE);
    }

    /**
     * Returns whether the loaded data is usable; a source is kept even when invalid, and then
     * rebuildWidgets does not attach it to new widgets.
     */
    public boolean loadDataSource(String url) {
        dataSource = new TplDataSource(url);
        return dataSource.isDataValid();
    }

    /**
     * Always rebuilds and re-lays out the template, unlike setDataTpl, which rebuilds only on a
     * template change.
     */
    public void updateStyle(DataTpl styleTpl) {
        Logger.debug("DadaTplViewLayout", "update data style tpl :" + styleTpl.tplName);
        this.styleTpl = styleTpl;
        rebuildWidgets(layoutWidth, layoutHeight, layoutX, layoutY, true);
    }

    /**
     * Reacts only to a size change of the player view, so a pure move leaves syncLeft and syncTop
     * stale and does not rebuild.
     */
    public final void updateSyncBounds() {
        if (timeSynchronizer != null && timeSynchronizer.contentView != null) {
            int l = timeSynchronizer.contentView.getLeft();
            int t = timeSynchronizer.contentView.getTop();
            int r = timeSynchronizer.contentView.getRight();
            int b = timeSynchronizer.contentView.getBottom();
            int w = r - l;
            int h = b - t;
            if (syncWidth != w || syncHeight != h) {
                syncWidth = w;
                syncHeight = h;
                syncLeft = l;
                syncTop = t;
                Logger.debug("DadaTplViewLayout", "timeSynchronizer on layout size changed: left:" + l + ",top:" + t + ",right:" + r + ",bottom:" + b);
                rebuildWidgets(layoutWidth, layoutHeight, layoutX, layoutY, false);
            }
        }
    }

    /**
     * Matches widgets by bzType. It sets both the live copies and the template entries, so the
     * next rebuild keeps the new visibility.
     */
    public void updateStyleVisibility(VisibilityEvent event) {
        for (StyleRenderer view : styleViews) {
            if (view.getStyleData().bzType.equals(event.name)) {
                ((View) view).setVisibility(event.visible ? View.VISIBLE : View.GONE);
                view.getStyleData().visible = event.visible;
            }
        }
        for (Widget w : styleTpl.widgets) {
            if (w.bzType.equals(event.name)) {
                w.visible = event.visible;
            }
        }
    }

    /**
     * A zero width or height aborts. The sizes applied come from the fields, which every caller
     * passes in anyway. Falls back to the TplManager template when none is set.
     */
    public final void rebuildWidgets(int layoutWidth, int layoutHeight, int x, int y, boolean updateStyleSize) {
        if (layoutWidth == 0 || layoutHeight == 0) {
            Logger.warn("DadaTplViewLayout", "size error.");
            return;
        }
        if (styleTpl == null) {
            styleTpl = TplManager.getInstance().getCurrentTpl();
        }
        Logger.debug("DadaTplViewLayout", "reCreate data tpl widgets.");
        // contentLayout is created once; later rebuilds empty it and the styleViews list so that
        // the two stay in step.
        if (null == contentLayout) {
            contentLayout = new AbsoluteLayout(context);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight, x, y);
            contentLayout.setLayoutParams(params);
            addView(contentLayout);
        } else {
            contentLayout.removeAllViews();
            styleViews.clear();
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) contentLayout.getLayoutParams();
            // Position is updated only together with a size change.
            if (params.height != this.layoutHeight || params.width != this.layoutWidth) {
                params.width = this.layoutWidth;
                params.height = this.layoutHeight;
                params.x = layoutX;
                params.y = layoutY;
                contentLayout.setLayoutParams(params);
            }
        }

        // Stays hidden until refreshRealTimeData has data to show, so widgets never appear empty.
        contentLayout.setVisibility(INVISIBLE);
        if (styleTpl != null && styleTpl.widgets.size() > 0) {
            // 设置布局大小及对齐信息
            styleTpl.setSize(this.layoutWidth, this.layoutHeight);
            // The template is sized to this view and aligned to the player bounds before each
            // widget computes its own layout.
            styleTpl.setLayoutBounds(syncWidth, syncHeight, syncLeft, syncTop);

            for (Widget st : styleTpl.widgets) {
                // Each widget gets a clone, so layout and visibility changes on the rendered copy
                // do not alter the template entry.
                Widget styleData = (Widget) st.clone();
                styleData.layout();
                View child = (View) WidgetFactory.createWidget(styleData.widgetType, context);
                StyleRenderer widget = (StyleRenderer) child;
                widget.setStyleData(styleData);
                if (null != dataSource && dataSource.isDataValid()) {
                    widget.setDataSource(dataSource);
                }
                AbsoluteLayout.LayoutParams layoutParams;
                // Full-HD widgets with screen layout span the whole layout size at their own
                // origin.
                if (styleData.isFullHd() && styleData.usesScreenLayout()) {
                    layoutParams = new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight, styleData.screenX, styleData.screenY);
                } else {
                    // Negative sizes mean the widget wraps its content.
                    layoutParams = new AbsoluteLayout.LayoutParams(
                            styleData.screenWidth < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : styleData.screenWidth
                            , styleData.screenHeight < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : styleData.screenHeight
                            , styleData.screenX, styleData.screenY);
                }
                contentLayout.addView(child, layoutParams);
                styleViews.add(widget);
                child.setVisibility(styleData.visible ? VISIBLE : GONE);
            }

            // 添加两个空白控制显示布局大小的textview
            TextView topLeft = new TextView(getContext());
            topLeft.setText("");
            // These two 1x1 markers pin the content area to the full layout. Example: a 1280x720
            // layout puts the second marker at 1279, 719.
            LayoutParams tlyt = new LayoutParams(1, 1, 0, 0);
            contentLayout.addView(topLeft, tlyt);

            TextView bottomRight = new TextView(getContext());
            bottomRight.setText("");
            LayoutParams brlyt = new LayoutParams(1, 1, this.layoutWidth - 1, this.layoutHeight - 1);
            contentLayout.addView(bottomRight, brlyt);
        }

    }

    /**
     * With WRITE_BITMAP the data source is asked for the value at that exact time. Every call that
     * is not rejected queues the next REFRESH_TIME, which keeps the live loop going.
     */
    public final void refreshRealTimeData(long time, int what) {
        if (destroyed) {
            return;
        }
        // Live refreshes that arrive during a write are dropped and not rescheduled;
        // writeBitmapFrames restarts the loop when it finishes.
        if (what == REFRESH_TIME && writing) {
            return;
        }

        // dataSource must be non-null here; the destroyed check is the only guard.
        DefaultDataPresenter dataPresenter = dataSource.updateAt(time,
                what == WRITE_BITMAP);
        if (dataPresenter != null && styleViews.size() > 0) {
            for (StyleRenderer view : styleViews) {
                if (view.getStyleData().visible) {
                    view.setRealTimeData(dataPresenter);
                }
            }
            if (contentLayout.getVisibility() != VISIBLE) {
                contentLayout.setVisibility(VISIBLE);
            }
            // The refresh interval from the data source sets both the live rate and the frame
            // interval for writes.
            handler.sendEmptyMessageDelayed(REFRESH_TIME,
                    dataSource.getRefreshInterval());
        } else if (timeSynchronizer != null) {
            // With no data yet, polling continues only while a player is attached.
            handler.sendEmptyMessageDelayed(REFRESH_TIME, dataSource.getRefreshInterval());
        }
    }

    /**
     * Blocks the caller until every frame up to endTime is written. It must run off the main
     * thread, because the handler that advances offsetMs runs on the main looper.
     */
    public void writeBitmapFrames(long startTime, long endTime,
                                  float playRate) {
        // Deletes the previous frame file and resets the reader, so getWatermark starts again at
        // the first frame of this run.
        releaseResources();
        this.playRate = playRate;
        // The name is the MD5 of the current time, so each run writes a new file.
        bitmapPath = tempVideoPath + "tpl_bitmap_" +
                Md5Util.hash(String.valueOf(System.currentTimeMillis()));
        frameIntervalMs = dataSource.getRefreshInterval();
        offsetMs = startTime;
        endMs = endTime;

        long time = System.currentTimeMillis();

        try {
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(bitmapPath));
            writing = true;
            // Stops the live loop so it cannot change widget data between captures.
            handler.removeMessages(REFRESH_TIME);
            // 写入数据
            handler.sendEmptyMessage(WRITE_BITMAP);
            // Polls every 500 ms; detaching also ends the wait.
            while (!detached && offsetMs <= endMs) {
                ThreadUtil.sleep(500);
            }
        } catch (Exception e) {
            Logger.error("DadaTplViewLayout", e);
        } finally {
            IoUtils
                    .closeQuietly(outputStream);
            outputStream = null;
            writing = false;
            // Restarts the live refresh loop that was stopped above.
            if (!detached) {
                handler.sendEmptyMessage(REFRESH_TIME);
            }
        }
        Logger.verbose("DadaTplViewLayout",
                "write osd ,start/end:" + startTime + "/" + endTime +
                        " , makeTime:" + (System.currentTimeMillis() - time));
    }

    /**
     * 获取水印
     *
     * @param time 时间
     * @return 水印图层
     */
    public Bitmap getWatermark(long time) {
        // Reads frames in order, not by seeking: each call that arrives after the scaled interval
        // takes the next frame, however far time jumped. Example: interval 1000 at rate 2.0 reads
        // a new frame every 500 ms. With playRate 0 the quotient is infinite, so only a missing or
        // recycled watermark causes a read.
        Logger.verbose("DadaTplViewLayout", "getWatermark time:" + time);
        if (null == watermark || watermark.isRecycled() ||
                time - watermarkTime >= (frameIntervalMs / playRate)) {
            try {
                // The file is opened only once writing has created it; until then null or the last
                // watermark is returned.
                if (watermarkInput == null) {
                    File file = new File(bitmapPath);
                    if (file.exists()) {
                        watermarkInput =
                                new BufferedInputStream(new FileInputStream(bitmapPath));
                    }
                }
                if (null != watermarkInput) {
                    byte[] intBuffer = new byte[4];
                    // At the end of the file the prefix read fails, and the last decoded frame
                    // keeps being returned.
                    if (watermarkInput.read(intBuffer, 0, 4) == 4) {
                        int len = ByteUtils.bytesToInt(intBuffer);
                        byte[] buffer = new byte[len];
                        // A frame is used only if a single read fills the whole buffer; otherwise
                        // the previous watermark is kept.
                        if ((len = watermarkInput.read(buffer, 0, len)) == buffer.length) {
                            // get a new watermark
                            watermark = decodeBitmap(buffer);
                            watermarkTime = time;
                            Logger.verbose("DadaTplViewLayout", "get new bitmap, length:" + len);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("DadaTplViewLayout", e);
            }
        }
        return watermark;
    }

    /**
     * PNG is lossless, so the quality argument has no effect and the frames keep their
     * transparency.
     */
    public final byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public final Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
