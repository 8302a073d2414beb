/*
 * Draws a speedometer in one of two styles chosen by config.dialType. With 1 it draws a bitmap
 * dial with a half-circle arc, a rotated needle bitmap, and value and unit text side by side.
 * Otherwise it draws concentric circles from the base view's cx, cy and radius, with an arc and
 * centred text. initView creates the paints and, in bitmap mode, sizes the dial from viewHeight
 * and decodes the images. setRealTimeData stores the latest speed and requests a redraw, which
 * drawContent renders, converting the value to the SDK's configured speed unit through
 * SpeedConverter.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import lib.sdk.app.ui.util.SpeedConverter;
import app.util.StringUtils;
import app.util.ScreenUtil;
import app.widget.data.DefaultDataPresenter;
import lib.sdk.app.ui.gps.template.widget.config.SpeedConfig;

import com.dalterex.app.core.modules.base.DalterexSDK;

public class SpeedWidget extends AbsGpsWidget<SpeedConfig>
{
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint arcPaint;
    public TextPaint textPaint;
    public Bitmap backgroundBitmap, needleBitmap;
    public Matrix matrix = new Matrix();

    //自定义表盘
    public String unitLabel = "km/h";
    /**
     * Speed that fills the half circle in bitmap mode; the circular mode does not read it.
     */
    public int maxSpeed = 340;
    /**
     * -1 until the first GPS update.
     */
    public float speed = -1;
    public RectF arcBounds;
    /**
     * Bitmap mode only: the dial radius in pixels, taken from viewHeight. The arc centre and the
     * needle pivot sit near (dialSize, dialSize).
     */
    public float dialSize = 0;

    public SpeedWidget(Context context)
    {
        super(context);
    }

    public SpeedWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SpeedWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView()
    {
        strokePaint = new Paint();
        arcPaint = new Paint();

        fillPaint = new Paint();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(config.arcStrokeWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);

        if(config.dialType == 1)
        {
            // 图片模式表盘
            dialSize = viewHeight;

            int padding = 4;
            // Bounds of a circle of about radius dialSize centred at dialSize - 2; dialSize 100
            // gives 4 to 192 on both axes. Only the upper half is drawn.
            arcBounds = new RectF(padding, padding, (dialSize - padding) * 2, (dialSize - padding) * 2);
            // An empty path leaves the bitmap null, and drawContent skips it.
            if(false == StringUtils.isEmpty(config.bgImage))
            {
                backgroundBitmap = BitmapFactory.decodeFile(config.resolveUrl(config.bgImage));
            }
            if(false == StringUtils.isEmpty(config.needleImage))
            {
                needleBitmap = BitmapFactory.decodeFile(config.resolveUrl(config.needleImage));
            }

            arcPaint.setColor(config.arcColor);
        }
    }

    @Override
    public void updateHost()
    {
        // Gives the host the fixed 'km/h' label; drawContent draws the SDK's speedUnit instead.
        config.host.setUnit(unitLabel);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter data)
    {
        dataReady = false;
        // No redraw is requested when GPS did not change.
        if (data.gpsChanged == false)
        {
            return;
        }

        speed = data.currentSpeed;
        dataReady = true;

        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas)
    {
        if(config.dialType == 1) // 图片表盘
        {
            // 背景图
            if(null != backgroundBitmap)
            {
                // Uniform scale that fits the bitmap's width to the view; the height scales by the
                // same factor and may differ from viewHeight.
                float scaleFactor = viewWidth / (float) backgroundBitmap.getWidth();

                float scaleX = scaleFactor;
                float scaleY = scaleFactor;

                matrix.reset();
                matrix.setScale(scaleX, scaleY);

                canvas.drawBitmap(backgroundBitmap, matrix, fillPaint);
            }

            // 画圆弧指针
            float sweepAngle = speed * 180 / maxSpeed;
            // Speed maps linearly onto a half turn, so 170 of maxSpeed 340 gives 90 degrees. The
            // arc starts at -180 (the left) and sweeps clockwise over the top.
            canvas.drawArc(arcBounds, -180, sweepAngle, false, arcPaint);

            // 速度
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(config.valueColor);
            textPaint.setTextSkewX(-0.2f);
            textPaint.setTextSize(ScreenUtil.dpToPx(context, config.valueSize));
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Gap between the descent line and the bottom of the font box, subtracted from the
            // baseline y.
            int baseline = fontMetricsInt.bottom - fontMetricsInt.descent;
            // Speed is rounded to whole units before conversion, so 42.6 becomes 43; the initial
            // -1 becomes (int)(-0.5) = 0.
            String strSpeed = String.format("%.1f",
                    SpeedConverter.convert((int)(speed + 0.5), DalterexSDK.configMgr.config.speedUnit));
            float offsetY = dialSize * 0.9f - baseline;
            // The value ends 5 px left of x = dialSize and the unit starts 5 px right of it, so
            // the pair straddles the pivot column.
            float speedOffsetX = dialSize - 5;
            canvas.drawText(strSpeed, speedOffsetX, offsetY, textPaint);

            // 速度单位
            textPaint.setColor(config.unitColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSkewX(-0.2f);
            textPaint.setTextSize(ScreenUtil.dpToPx(context, config.unitSize));
            Paint.FontMetricsInt fontMetricsInt1 = textPaint.getFontMetricsInt();
            int baseline1 = fontMetricsInt1.bottom - fontMetricsInt1.descent;
            String strUnit = DalterexSDK.configMgr.config.speedUnit;
            float offsetY1 = dialSize * 0.9f - baseline1;
            float unitOffsetX = dialSize + 5;
            canvas.drawText(strUnit, unitOffsetX, offsetY1, textPaint);

            // 指针
            if(null != needleBitmap)
            {
                // Steps apply in order. The needle is scaled to 0.8 of dialSize, then moved to
                // start at dialSize / 8 with its centre line at y = dialSize, which leaves it
                // pointing left from the pivot. It is then rotated about (dialSize, dialSize) by
                // the arc's angle.
                matrix.reset();
                // 缩放
                float needleScale = 0.8f * dialSize / needleBitmap.getWidth();
                matrix.postScale(needleScale, needleScale, 0.0f, 0.0f);
                // 偏移
                matrix.postTranslate(1f * dialSize / 8, dialSize - (needleBitmap.getHeight() * needleScale / 2));
                // 旋转
                matrix.postRotate(sweepAngle, dialSize, dialSize);
                // 指针
                canvas.drawBitmap(needleBitmap, matrix, fillPaint);
            }
        }
        else // 圆形表盘
        {
            // Circular mode: ringWidth and arcStrokeWidth are pixel widths used as insets from the
            // base view's radius.
            int ringRadius = config.ringWidth;
            int arcRadius = config.arcStrokeWidth;

            // 外部大圆颜色
            fillPaint.setColor(config.dialColor);
            canvas.drawCircle(cx, cy, radius, fillPaint);

            // 中间环形
            strokePaint.setColor(config.ringColor);
            strokePaint.setStrokeWidth(config.ringStrokeWidth);
            canvas.drawCircle(cx, cy, radius - ringRadius, strokePaint);

            // 内部小圆
            canvas.drawCircle(cx, cy, radius -  3 *ringRadius, fillPaint);

            // 速度圆弧
            RectF oval = new RectF(cx - (radius -  3 *ringRadius) + arcRadius / 2, cy - (radius -  3 *ringRadius) + arcRadius / 2 , cx + (radius -  3 *ringRadius) - arcRadius / 2 , cy + (radius -  3 *ringRadius) - arcRadius / 2 );
            // The oval is the inner circle inset by half the arc stroke, so the stroke stays
            // inside that circle.
            strokePaint.setColor(config.arcColor);
            strokePaint.setStrokeWidth(arcRadius);

            // Starts at the bottom (90 degrees) and sweeps 2 degrees per unit of speed, so 90
            // gives a half circle.
            canvas.drawArc(oval, 90, speed * 2, false, strokePaint);// 小弧形

            textPaint.setColor(config.valueColor);
            // Text sizes are used here as given, without the dpToPx conversion that bitmap mode
            // applies.
            textPaint.setTextSize(config.valueSize);
            canvas.drawText(String.format("%.1f", SpeedConverter.convert((int)(speed + 0.5), DalterexSDK.configMgr.config.speedUnit)), cx, cy + config.valueSize / 2, textPaint);

            textPaint.setColor(config.unitColor);
            textPaint.setTextSize(config.unitSize);
            // The unit sits below the centre by one value size plus half a unit size.
            canvas.drawText(DalterexSDK.configMgr.config.speedUnit,cx ,cy + config.valueSize + config.unitSize / 2, textPaint);
        }
    }
}
