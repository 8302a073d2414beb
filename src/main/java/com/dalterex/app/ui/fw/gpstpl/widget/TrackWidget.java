/*
 * Draws a GPS track scaled to fit the widget's circle, with the part up to the current position in
 * one colour and the rest in another, plus a heading arrow and heading text. setDataSource passes
 * the point list to setTrack, which finds the latitude and longitude bounds and derives a centre
 * and a pixels-per-degree scale. setRealTimeData passes the latest point to setPosition, which
 * stores it and updates the heading. drawContent projects each point through projectPoint and
 * splits the line in getPaths. onLayout recomputes trackSize from radius and reapplies the stored
 * track and position, because a track set before layout gets a scale of 0.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.util.StringUtils;
import app.map.bounds.GpsPoint;
import app.widget.data.DefaultDataPresenter;
import app.widget.data.TplDataSource;
import app.core.main.module.ui.map.model.GeoPoint;
import widget.config.LineWidget;

import com.dalterex.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class TrackWidget extends AbsGpsWidget<LineWidget>
{
    /**
     * Copy of the last accepted list, in drawing order; the driven and undriven split follows this
     * order.
     */
    public List<GpsPoint> trackPoints = new ArrayList<GpsPoint>();
    /**
     * Latest position; getPaths splits the track at the first point equal to it.
     */
    public GpsPoint currentPoint;
    public Bitmap backgroundBitmap, arrowBitmap;
    public Paint routePaint;
    public Paint bitmapPaint;
    public TextPaint headingTextPaint;

    public String headingText = "0°";
    public int heading;
    /**
     * Centre longitude of the track bounds, used for x.
     */
    public double trackCenterX;
    /**
     * Centre latitude of the track bounds, used for y.
     */
    public double trackCenterY;
    /**
     * Pixels per degree, the same on both axes; 0 when the track has no extent.
     */
    public double trackScale;
    /**
     * Side in pixels of the square that the larger track span is fitted into.
     */
    public int trackSize;

    /**
     * Baseline y for the heading text, set in initView to 1.5 times the font height.
     */
    public float textHeight = 0;

    public TrackWidget(Context context)
    {
        super(context);
    }


    public TrackWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TrackWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView()
    {
        routePaint = new Paint();
        bitmapPaint = new Paint();
        headingTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        headingTextPaint.setTextAlign(Paint.Align.CENTER);


        routePaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStyle(Paint.Style.FILL);
        headingTextPaint.setStyle(Paint.Style.FILL);

        routePaint.setAntiAlias(true);
        bitmapPaint.setAntiAlias(true);
        headingTextPaint.setAntiAlias(true);

        headingTextPaint.setTextSize(config.fontSize);
        headingTextPaint.setColor(config.textColor);
        routePaint.setStrokeWidth(config.lineWidth);

        if (StringUtils.isEmpty(config.bgImage) == false)
        {
            backgroundBitmap = BitmapFactory.decodeFile(config.resolveUrl(config.bgImage));
        }

        if (StringUtils.isEmpty(config.directImg) == false)
        {
            arrowBitmap = BitmapFactory.decodeFile(config.resolveUrl(config.directImg));
        }

        // 字符文字
        Paint.FontMetrics fontMetrics = headingTextPaint.getFontMetrics();
        float fontHeihgt = fontMetrics.bottom - fontMetrics.top;
        fontHeihgt *= 1.5;
        textHeight = fontHeihgt;

        initialized = true;
    }

    @Override
    public void updateHost()
    {

    }

    /**
     * Called on detach. After recycling, the fields are set to null so drawContent's null checks
     * skip the images.
     */
    public final void recycleBitmaps()
    {
        if (backgroundBitmap != null)
        {
            backgroundBitmap.recycle();
            if (arrowBitmap != null)
            {
                arrowBitmap.recycle();
            }
            backgroundBitmap = null;
            arrowBitmap = null;
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        recycleBitmaps();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // trackSize = 0.9 * sqrt(2 * radius * radius). Radius 100 gives sqrt(20000) = 141.4, and
        // 0.9 of that is 127.
        int tmp = radius * 2;
        trackSize = (int) (0.90f * Math.sqrt(tmp * radius));
        // Reapplied so a track given before layout, when trackSize was still 0, gets a real scale;
        // both calls ignore null or too-short input.
        setTrack(trackPoints);
        setPosition(currentPoint);
    }

    /**
     * 设置轨迹的数据源
     *
     * @param dataSource 轨迹数据源
     */
    @Override
    public void setDataSource(TplDataSource dataSource)
    {
        // A null list is ignored, and the previous track stays.
        List<GpsPoint> tracks = dataSource.gpsPoints;
        if (tracks == null)
        {
            return;
        }

        setTrack(tracks);
    }

    public void setPosition(GpsPoint point)
    {
        if (point == null)
        {
            return;
        }

        currentPoint = point;
        // Direction is rounded half up to whole degrees, so 89.5 gives 90.
        updateHeading((int)(point.direction + 0.5));
        // postInvalidate lets this run from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter data)
    {
        dataReady = false;
        if (data.gpsChanged == false)
        {
            return;
        }
        dataReady = true;

        // Heading and arrow follow data.previousPoint.
        setPosition(data.previousPoint);
    }

    public final float[] projectPoint(GeoPoint geo, float[] xy)
    {
        // The passed array is reused when it has room, so getPaths projects every point into one
        // array; otherwise a new one is returned.
        if (xy == null || xy.length < 2)
        {
            xy = new float[2];
        }
        // Longitude maps to x and latitude to y, with the sign flipped so north is drawn up.
        // Both are centred on (cx, cy).
        xy[0] = (float) ((geo.longitude - trackCenterX) * trackScale + cx);
        xy[1] = (float) ((trackCenterY - geo.latitude) * trackScale + cy);
        return xy;
    }

    public final void updateHeading(int newHeading)
    {
        // The remainder is bucketed by range: 271 to 359 is west-north, 270 west, 181 to 269
        // west-south, 180 south, 91 to 179 east-south, 90 east and 1 to 89 east-north. Zero or any
        // negative remainder falls to north. The chosen string resource is formatted with the
        // heading as its argument.
        heading = newHeading % 360;
        if (heading > 270)
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_west_north), heading);
        }
        else if (heading == 270)
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_west_front), heading);
        }
        else if (heading > 180)
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_west_south), heading);
        }
        else if (heading == 180)
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_south_front), heading);
        }
        else if (heading > 90)
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_east_south), heading);
        }
        else if (heading == 90)
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_east_front), heading);
        }
        else if (heading > 0)
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_east_north), heading);
        }
        else
        {
            headingText = MessageFormat.format(context.getString(R.string.sport_direc_north_front), heading);
        }
    }

    private Path[] getPaths()
    {
        Path p = null;
        Path undrivedPath = null;
        // Latches true at the first point equal to currentPoint and never goes back, so it splits
        // the loop into before and after.
        boolean breakOnce = false;
        float xy[] = new float[2];
        for (GpsPoint point : trackPoints)
        {
            xy = projectPoint(point.geoPoint, xy);
            // The first point starts p with a zero-length segment, so even a single point gives a
            // segment.
            if (p == null)
            {
                p = new Path();
                p.moveTo(xy[0], xy[1]);
                p.lineTo(xy[0], xy[1]);
            }

            if (!breakOnce)
            {
                breakOnce = point.equals(currentPoint);
            }

            if (!breakOnce)
            {
                /**
                 * 当breakOnce为false时, 就一直是同个路径
                 */
                p.lineTo(xy[0], xy[1]);
            }
            else
            {
                /**
                 * 当breakOnce为true时, p已经走到最后一个点
                 */
                if (undrivedPath == null)
                {
                    /**
                     * p下一个点延伸到当前的一个点
                     */
                    p.lineTo(xy[0], xy[1]);

                    /**
                     * 将这个点放进新的undrivedPath
                     */
                    undrivedPath = new Path();
                    // The split point ends p and starts undrivedPath, so the two parts meet
                    // without a gap.
                    undrivedPath.moveTo(xy[0], xy[1]);
                    undrivedPath.lineTo(xy[0], xy[1]);
                }
                else
                {
                    undrivedPath.lineTo(xy[0], xy[1]);
                }
            }
        }

        // With no point equal to currentPoint, undrivedPath stays null and the whole track takes
        // the driven colour; an empty track gives two nulls.
        return new Path[]{p, undrivedPath};
    }

    private void setTrack(List<GpsPoint> tracks)
    {
        // Fewer than two points keep the previous track and scale.
        if (tracks == null || tracks.size() < 2)
        {
            return;
        }

        double maxLatitude = 0, minLongitude = 0, maxLongitude = 0, minLatitude = 0;
        boolean firstPoint = true;
        for (GpsPoint point : tracks)
        {
            // Invalid points are left out of the bounds but are still copied into trackPoints and
            // projected.
            if (!point.geoPoint.isValid())
            {
                continue;
            }

            if (firstPoint)
            {
                maxLatitude = minLatitude = point.geoPoint.latitude;
                minLongitude = maxLongitude = point.geoPoint.longitude;
                firstPoint = false;
            }
            else
            {
                minLatitude = Math.min(minLatitude, point.geoPoint.latitude);
                maxLatitude = Math.max(maxLatitude, point.geoPoint.latitude);
                minLongitude = Math.min(minLongitude, point.geoPoint.longitude);
                maxLongitude = Math.max(maxLongitude, point.geoPoint.longitude);
            }
        }
        trackPoints = new ArrayList<>(tracks);
        // trackHeight is the longitude span and trackWidth the latitude span. The larger one sets
        // the scale, so the track keeps its shape. Spans of 0.02 and 0.01 with trackSize 127 give
        // 6350 px per degree, putting the longitude extremes 63.5 px either side of cx.
        double trackHeight = maxLongitude - minLongitude;
        double trackWidth = maxLatitude - minLatitude;
        double maxTrackWidth = Math.max(trackWidth, trackHeight);
        trackCenterX = (maxLongitude + minLongitude) / 2;
        trackCenterY = (maxLatitude + minLatitude) / 2;
        // With zero extent, such as one repeated spot or no valid points, the scale is 0 and every
        // point projects onto (cx, cy).
        trackScale = maxTrackWidth > 0 ? trackSize / maxTrackWidth : 0;
        postInvalidate();
    }

    @Override
    public void drawContent(Canvas canvas)
    {
        if (backgroundBitmap != null)
        {
            Matrix matrix = new Matrix();
            // The background is stretched to the view on each axis separately, so its aspect ratio
            // is not kept.
            float scalW = (float) viewWidth / backgroundBitmap.getWidth();
            float scalH = (float) viewHeight / backgroundBitmap.getHeight();
            matrix.setScale(scalW, scalH);
            canvas.drawBitmap(backgroundBitmap, matrix, bitmapPaint);
        }

        // Both paths are rebuilt from trackPoints on every draw.
        Path[] paths = getPaths();
        if (paths[0] != null)
        {
            routePaint.setColor(config.colorLineDrived);
            canvas.drawPath(paths[0], routePaint);
        }

        if (paths[1] != null)
        {
            routePaint.setColor(config.colorLineUndrived);
            canvas.drawPath(paths[1], routePaint);
        }

        // The heading arrow is drawn only when the template gives its image (direct_img).
        if (arrowBitmap != null)
        {
            Matrix matrix = new Matrix();
            // Rotation about the image's own centre comes first. A translation then centres the
            // image on the projected position, or on (cx, cy) when no position has arrived.
            matrix.preRotate(heading,
                    arrowBitmap.getWidth() / 2,
                    arrowBitmap.getHeight() / 2);
            if (currentPoint != null)
            {
                float xy[] = projectPoint(currentPoint.geoPoint, null);
                matrix.postTranslate(xy[0] - arrowBitmap.getWidth() / 2,
                        xy[1] - arrowBitmap.getHeight() / 2);
            }
            else
            {
                matrix.postTranslate(cx - arrowBitmap.getWidth() / 2,
                        cy - arrowBitmap.getHeight() / 2);
            }
            canvas.drawBitmap(arrowBitmap, matrix, bitmapPaint);
        }
        // Heading text is centred at cx, with its baseline at textHeight from the top.
        canvas.drawText(headingText, cx, textHeight, headingTextPaint);
    }
}
