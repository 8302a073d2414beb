/*
 * Draws one SingleCarView for each detected car over the picture. When the AR data changes,
 * setRealTimeData takes the car list, grows the pool of car views to match and updates each view's
 * data, size and angle. drawContent then places each view at the centre of its car's box. Views
 * are reused by index and the pool never shrinks, so surplus views simply go unused.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import app.widget.data.DefaultDataPresenter;
import com.dalterex.app.core.libs.ai.model.CarInfoData;
import com.dalterex.app.ui.fw.gpstpl.widget.view.SingleCarView;
import lib.common.app.ui.draw.gps.template.style.GpsWidgetStyle;
import widget.config.LineWidget;

/**
 * AR car marks: one SingleCarView per car the detection found in the current frame, drawn at the
 * centre of the car's box (box corners are fractions of the picture).
 */
public class CarGroupWidget extends AbsGpsWidget<LineWidget> {
    /**
     * One style object shared by every car view.
     */
    public final GpsWidgetStyle theme = new GpsWidgetStyle();
    public final List<SingleCarView> carViews = new ArrayList<>();
    public List<CarInfoData> cars = new ArrayList<>();

    public CarGroupWidget(Context context) {
        super(context);
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter data) {
        if (!data.arChanged) {
            return;
        }
        // A null list becomes an empty one, so drawing and the hasData test need no null check;
        // otherwise the presenter's list reference itself is kept.
        cars = data.carInfos == null ? new ArrayList<>() : data.carInfos;
        while (carViews.size() < cars.size()) {
            SingleCarView view = new SingleCarView(context);
            view.theme = theme;
            carViews.add(view);
        }
        for (int i = 0; i < cars.size(); i++) {
            SingleCarView view = carViews.get(i);
            view.setCarData(cars.get(i));
            view.measureSize();
            // Runs once per AR update, so the angle advances once for each new detection frame.
            view.advanceAngle();
        }
        // With no cars, hasData turns false and onDraw draws nothing.
        hasData = !cars.isEmpty();
        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (int i = 0; i < cars.size(); i++) {
            CarInfoData car = cars.get(i);
            SingleCarView view = carViews.get(i);
            // A view that measured to zero width or height is skipped.
            if (view.widthPx <= 0 || view.heightPx <= 0) {
                continue;
            }
            // The box's centre fraction times the view size gives pixels, and half the car view is
            // subtracted to centre it. For example, corners at 0.2 and 0.4 on a 1000 px wide view
            // give a centre of 300, so a 60 px view gets x = 270.
            float x = (car.leftTopX + car.rightBottomX) / 2 * viewWidth - view.widthPx / 2f;
            float y = (car.leftTopY + car.rightBottomY) / 2 * viewHeight - view.heightPx / 2f;
            // Each view is laid out at the origin at its own size and placed by the canvas
            // translation; save and restore keep the offset from carrying over to the next car.
            view.layout(0, 0, view.widthPx, view.heightPx);
            canvas.save();
            canvas.translate(x, y);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
