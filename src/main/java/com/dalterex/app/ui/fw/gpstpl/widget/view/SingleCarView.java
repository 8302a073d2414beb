/*
 * Draws a marker for one nearby car, sized by the car's distance and optionally topped by a speed
 * panel. The owner assigns theme and scale, passes data through setCarData, then calls measureSize
 * to derive widthPx and heightPx. onDraw builds path and paint on its first draw with data, and
 * scales every shape from maxWidth and maxHeight. advanceAngle turns the three arcs around the
 * distance readout.
 */
package com.dalterex.app.ui.fw.gpstpl.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import lib.common.app.ui.draw.gps.template.style.GpsWidgetStyle;
import app.util.ScreenUtil;

import com.dalterex.app.core.libs.ai.model.CarInfoData;

public class SingleCarView extends View {
	public final static String TAG = "SingleCarView";
	public Path path;
	public Paint paint;
	public GpsWidgetStyle theme;

	public int minWidth, minHeight;
	public int maxWidth, maxHeight;
	/**
	 * Ends of the distance band, in metres, over which measureSize blends between the smallest and
	 * largest size; initPaint sets them back to 10 and 30.
	 */
	public int nearDistanceM = 10;
	public int farDistanceM = 30;
	public int widthPx, heightPx;
	public float scale = 1.0f;

	public boolean initialized = false;
	public CarInfoData carInfo;
	/**
	 * Start of the first rotating arc in degrees; onDraw takes it modulo 360.
	 */
	public int angle = 1;

	public boolean showSpeed = false;

	public SingleCarView(Context context) {
		super(context, null, 0);
	}

	/**
	 * Reads theme.accentColor, so theme must be assigned before the first draw that has car data.
	 */
	public void initPaint() {
		path = new Path();
		paint = new Paint();
		paint.setColor(theme.accentColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		nearDistanceM = 10;
		farDistanceM = 30;
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Picks the size from the car's distance: 30 m or more gives the minimum box, under 10 m the
	 * maximum, and a linear blend in between; a NaN distance matches no branch and keeps the
	 * previous size.
	 */
	public void measureSize() {
		if (carInfo == null) {
			widthPx = 0;
			heightPx = 0;
		} else {
			// Design sizes in dp, multiplied by scale; for example, scale 1.5 gives a 105 by 120
			// maximum.
			maxWidth = (int) (70 * scale);
			maxHeight = (int) (80 * scale);
			minWidth = (int) (50 * scale);
			minHeight = (int) (46 * scale);
			float distance = carInfo.getDistanceM();
			// 按距离设定宽度,单位 px
			if (distance >= 30) {
				widthPx = ScreenUtil.dpToPx(getContext(), minWidth);
				heightPx = ScreenUtil.dpToPx(getContext(), minHeight);
			} else if (distance >= 10) {
				// The divisor is farDistanceM - nearDistanceM, which is 20 from construction on.
				widthPx = ScreenUtil.dpToPx(getContext(), minWidth
						+ (farDistanceM - distance) * (maxWidth - minWidth) / (farDistanceM - nearDistanceM));
				// At distance 20 with scale 1, the width is 50 + 10 * 20 / 20 = 60 dp and the
				// height is 46 + 10 * 34 / 20 = 63 dp.
				heightPx = ScreenUtil.dpToPx(getContext(), minHeight
						+ (farDistanceM - distance) * (maxHeight - minHeight) / (farDistanceM - nearDistanceM));
			} else if (distance < 10) {
				widthPx = ScreenUtil.dpToPx(getContext(), maxWidth);
				heightPx = ScreenUtil.dpToPx(getContext(), maxHeight);
			}
		}
		// Asks for a redraw so onDraw uses the new size.
		setMeasuredDimension(widthPx, heightPx);
		invalidate();
	}

	/**
	 * Does not invalidate; the rotation appears on the next draw.
	 */
	public void advanceAngle() {
		angle += 6;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (carInfo == null) {
			return;
		}
		if (!initialized) {
			initPaint();
			initialized = true;
		}
		// Ratios of the current size to the maximum; each coordinate below is a design value times
		// one of them.
		float heightScale = heightPx * 1.0f / maxHeight;
		float widthScale = widthPx * 1.0f / maxWidth;

		if(showSpeed) {
			paint.setStyle(Paint.Style.FILL);
			// The speed is truncated toward zero, so 85.9 becomes 85.
			String speed = String.valueOf((int)carInfo.getAbsoluteSpeed());
			paint.setTextSize(25.0f*heightScale);
			paint.setColor(theme.speedTextColor);		
			// Places digits from the last one leftward in 15-unit slots: for 85, the 5 goes at x
			// 34.5 and the 8 at 19.5; a fourth digit would land at x -10.5.
			for (int i = 0; i < speed.length(); i++) {
				canvas.drawText(speed.substring(speed.length() - i - 1, speed.length() - i),
						((2 - i) * 0.6f * 25.0f + 4.5f) * widthScale, 27 * heightScale, paint);
			}
			paint.setTextSize(7.0f*heightScale);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText("km/h", 50 * widthScale, 15 * heightScale, paint);
	
			// 背景
			path.reset();
			// Panel outline whose lower right corner is cut diagonally from (widthPx, 19) to (57,
			// 32).
			path.moveTo(0, 2 * heightScale);
			path.lineTo(widthPx, 2 * heightScale);
			path.lineTo(widthPx, 19 * heightScale);
			path.lineTo(57 * widthScale, 32 * heightScale);
			path.lineTo(0, 32 * heightScale);
			path.lineTo(0, 2 * heightScale);
			path.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(theme.panelColor);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(theme.borderColor);
			paint.setStrokeWidth(0.5f * heightScale);
			canvas.drawPath(path, paint);
	
			path.reset();
			// Short accent stroke parallel to the cut edge.
			path.moveTo(65 * widthScale, 22 * heightScale);
			path.lineTo(60 * widthScale, 27 * heightScale);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(theme.accentColor);
			paint.setStrokeWidth(3.0f * heightScale);
			canvas.drawPath(path, paint);
			
			// 三角形
			path.reset();
			path.moveTo(widthPx / 2 - 4 * widthScale, 32 * heightScale);
			path.lineTo(widthPx / 2, 35 * heightScale);
			path.lineTo(widthPx / 2 + 4 * widthScale, 32 * heightScale);
			path.close();
			paint.setColor(theme.accentColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);

			path.reset();
			path.moveTo(10 * widthScale, 1.5f * heightScale);
			path.lineTo(15 * widthScale + 10 * widthScale, 1.5f * heightScale);

			paint.setStrokeWidth(3.0f * heightScale);
			paint.setColor(theme.barColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

			path.reset();
			path.moveTo(15 * widthScale + 10 * widthScale, 1.5f * heightScale);
			path.lineTo(15 * widthScale + 10 * widthScale + 10 * widthScale, 1.5f * heightScale);

			paint.setStrokeWidth(2.0f * heightScale);
			paint.setColor(theme.barColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}

		// 同心圆
		float centrePoinX = widthPx / 2.0f;
		float centrePoinY = 55.0f * heightScale;
		float radius = widthPx / 4.0f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(theme.panelColor);
		// The fill is inset by 0.5 so that the outline ring drawn next covers its edge.
		canvas.drawCircle(centrePoinX, centrePoinY, radius - 0.5f, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(theme.accentColor);
		paint.setStrokeWidth(0.5f * heightScale);
		canvas.drawCircle(centrePoinX, centrePoinY, radius, paint);
		// 圆弧
		paint.setStrokeWidth(2.0f * heightScale);
		paint.setStyle(Paint.Style.STROKE);
		// Three 60-degree arcs start at angle, angle + 120 and angle + 240, which leaves equal
		// gaps between them; they keep the accent colour set for the ring.
		canvas.drawArc(
				new RectF(centrePoinX - (radius - 0.5f), centrePoinY - (radius - 0.5f), centrePoinX + (radius - 0.5f), centrePoinY + (radius - 0.5f)), (angle)%360, 60, false, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f * heightScale);
		canvas.drawArc(
				new RectF(centrePoinX - (radius - 0.5f), centrePoinY - (radius - 0.5f), centrePoinX + (radius - 0.5f), centrePoinY + (radius - 0.5f)), (angle + 60+60)%360, 60, false, paint);
		paint.setStrokeWidth(2.0f*heightScale);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(
				new RectF(centrePoinX - (radius - 0.5f), centrePoinY - (radius - 0.5f), centrePoinX + (radius - 0.5f), centrePoinY + (radius - 0.5f)), (angle + 60 + 60+60+60)%360, 60, false, paint);
		paint.setTextSize(20.0f * heightScale);
		paint.setStyle(Paint.Style.FILL);
		// Only one- and two-digit distances are placed, so 100 m or more draws no number.
		String distance = String.valueOf((int) carInfo.getDistanceM());
		if (distance.length() == 1) {
			canvas.drawText(distance, 28.5f * widthScale, 59 * heightScale, paint);
		}
		if (distance.length() == 2) {
			canvas.drawText(distance, 24 * widthScale, 59 * heightScale, paint);
		}
		// 距离米
		paint.setTextSize(7.0f * heightScale);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText("m", 32 * widthScale, 68 * heightScale, paint);

	}

	/**
	 * Only stores the data; call measureSize afterwards to resize and redraw.
	 */
	public void setCarData(CarInfoData carInfo) {
		this.carInfo = carInfo;
	}
}
