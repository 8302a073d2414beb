/*
 * Gives the overlay widgets a shared lifecycle. setStyleData stores the template config and calls
 * updateHost, and every onLayout recomputes the size fields. initView and initResources run once,
 * at the first layout that has both a config and a positive size. onDraw calls drawContent only
 * after that, and only once dataReady or hasData is set; detaching calls release. Subclasses fill
 * their data in setDataSource and setRealTimeData and set hasData, while reset clears both flags
 * and redraws blank.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.chart.style.StyleRenderer;
import app.widget.data.DefaultDataPresenter;
import app.widget.data.TplDataSource;
import widget.config.Widget;

/**
 * Base of the overlay widgets: a view drawn from its template config T. Layout works out the
 * geometry (view size, centre, the largest centred square and its radius) and, the first time,
 * runs initView/initResources; a frame is drawn once the subclass marks data ready.
 */
public abstract class AbsGpsWidget<T extends Widget> extends View implements StyleRenderer<T> {
    /**
     * Null until setStyleData; initialization waits for it because the subclasses' initView reads
     * it.
     */
    public T config;
    public Context context;
    /**
     * viewWidth and width, like viewHeight and height, always hold the same values after a layout.
     */
    public int viewWidth;
    public int viewHeight;
    public int width;
    public int height;
    public int cx;
    public int cy;
    public int radius;
    public int boxSize;
    public int offsetX;
    public int offsetY;
    /**
     * Either flag lets onDraw draw content; reset clears both.
     */
    public boolean dataReady;
    public boolean hasData;
    /**
     * Set once and never cleared, so initView and initResources run only at the first sized
     * layout, even if the view is later resized or given a new config.
     */
    public boolean initialized;

    public AbsGpsWidget(Context context) {
        this(context, null);
    }

    public AbsGpsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsGpsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Builds paints that need the view size; runs at the first layout.
     */
    public void initView() {
    }

    /**
     * Loads the config's images; runs at the first layout, after initView.
     */
    public void initResources() {
    }

    /**
     * Tells the host what this widget shows (e.g. the speed unit); runs when the config is set.
     */
    public void updateHost() {
    }

    /**
     * Called only from onDraw, after initialization and with data flagged, so the paints built in
     * initView exist when it runs.
     */
    public abstract void drawContent(Canvas canvas);

    /**
     * Frees bitmaps; runs when the view leaves the window.
     */
    public void release() {
    }

    @Override
    public void setStyleData(T data) {
        // updateHost runs on every config change, which can be before any layout.
        config = data;
        updateHost();
    }

    @Override
    public T getStyleData() {
        return config;
    }

    @Override
    public void reset() {
        dataReady = false;
        hasData = false;
        postInvalidate();
    }

    @Override
    public void setDataSource(TplDataSource dataSource) {
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter realTimeData) {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = width = right - left;
        viewHeight = height = bottom - top;
        // A 300 x 200 view gives boxSize 200, radius 100, centre (150, 100) and offsets (50, 0):
        // the square is centred across the width.
        boxSize = Math.min(width, height);
        radius = boxSize / 2;
        cx = width / 2;
        cy = height / 2;
        offsetX = (width - boxSize) / 2;
        offsetY = (height - boxSize) / 2;
        // A layout before setStyleData, or one with a zero size, is skipped, and a later layout
        // tries again.
        if (!initialized && config != null && width > 0 && height > 0) {
            initView();
            initResources();
            initialized = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before initialization, or before any data arrives, nothing beyond View's own drawing
        // appears.
        if (initialized && (dataReady || hasData)) {
            drawContent(canvas);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
