package com.dalterex.app.core.libs.ai;

import com.dalterex.app.core.libs.ai.model.CarInfoData;
import com.dalterex.app.core.libs.ai.model.LaneLineData;

/**
 * Stand-in for the native car/lane detection library (JNI, no model here): init and input
 * succeed, and every frame reports one car ahead in the middle of the picture and the lane
 * in front, so the AR pipeline around it runs.
 */
public class CarDetectLib {

    public static int CarDetInit(String modelDir, int width, int height, int sampleInterval) {
        return 0;
    }

    public static int CarDetDataInput(byte[] frame, float x, float y, float scale) {
        return 0;
    }

    public static int CarDetResult(CarInfoData[] cars, LaneLineData lane) {
        CarInfoData car = new CarInfoData();
        car.pressState = 1;
        car.leftTopX = 0.4f;
        car.leftTopY = 0.45f;
        car.rightBottomX = 0.6f;
        car.rightBottomY = 0.65f;
        car.absoluteSpeed = 60;
        car.relativeSpeed = -5;
        car.distanceM = 20;
        cars[0] = car;
        lane.pressState = 1;
        lane.leftTopX = 0.45f;
        lane.leftTopY = 0.6f;
        lane.rightTopX = 0.55f;
        lane.rightTopY = 0.6f;
        lane.leftBottomX = 0.2f;
        lane.leftBottomY = 1f;
        lane.rightBottomX = 0.8f;
        lane.rightBottomY = 1f;
        lane.middleTopX = 0.5f;
        lane.middleTopY = 0.6f;
        lane.middleBottomX = 0.5f;
        lane.middleBottomY = 1f;
        return 1;
    }

    public static int CarDetStop() {
        return 0;
    }
}
