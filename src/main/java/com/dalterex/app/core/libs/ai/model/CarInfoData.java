/*
 * Holds one detected vehicle for a video frame: a bounding box given as fractions of the image,
 * speeds and a distance, plus the frame's time and index. fromJson and toJson convert an instance
 * to and from a JSONObject with short keys, and the list helpers apply them to each element of a
 * JSONArray or List. Floats travel as strings, and the single-object fromJson swallows every parse
 * failure, so it never throws.
 */
package com.dalterex.app.core.libs.ai.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class CarInfoData {
    /**
     * Serialized under key "t"; frameIndex uses "num" and pressState uses "PL", all as JSON
     * integers.
     */
    public int timeMs;

    public int frameIndex;
    /**
     * 0: 没抬起
     * 1：抬起
     */
    public int pressState; //(抬起为 1，没有抬起为 0)

    /**
     * 左上角X坐标相对于图像占图像的比例;
     */
    public float leftTopX;

    /**
     * 左上角Y坐标相对于图像占图像的比例;
     */
    public float leftTopY;

    /**
     * 右下角X坐标相对于图像占图像的比例;
     */
    public float rightBottomX;

    /**
     * 右下角Y坐标相对于图像占图像的比例;
     */
    public float rightBottomY;

    /**
     * 该车的绝对速度
     */
    public float absoluteSpeed;

    /**
     * 该车的相对速度
     */
    public float relativeSpeed;

    /**
     * 计算车距
     */
    public float distanceM;

    public float getAbsoluteSpeed() {
        return absoluteSpeed;
    }

    public float getDistanceM() {
        return distanceM;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public float getLeftTopX() {
        return leftTopX;
    }

    public float getLeftTopY() {
        return leftTopY;
    }

    public int getPressState() {
        return pressState;
    }

    public float getRelativeSpeed() {
        return relativeSpeed;
    }

    public float getRightBottomX() {
        return rightBottomX;
    }

    public float getRightBottomY() {
        return rightBottomY;
    }

    public int getTimeMs() {
        return timeMs;
    }

    public void setAbsoluteSpeed(float absoluteSpeed) {
        this.absoluteSpeed = absoluteSpeed;
    }

    public void setDistanceM(float distanceM) {
        this.distanceM = distanceM;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setLeftTopX(float leftTopX) {
        this.leftTopX = leftTopX;
    }

    public void setLeftTopY(float leftTopY) {
        this.leftTopY = leftTopY;
    }

    public void setPressState(int pressState) {
        this.pressState = pressState;
    }

    public void setRelativeSpeed(float relativeSpeed) {
        this.relativeSpeed = relativeSpeed;
    }

    public void setRightBottomX(float rightBottomX) {
        this.rightBottomX = rightBottomX;
    }

    public void setRightBottomY(float rightBottomY) {
        this.rightBottomY = rightBottomY;
    }

    public void setTimeMs(int timeMs) {
        this.timeMs = timeMs;
    }

    public static CarInfoData fromJson(JSONObject json) {
        CarInfoData carInfoData = new CarInfoData();
        // A null object yields an instance whose fields are all zero rather than a null result.
        if (json != null) {
            // Fields are set one by one in key order, so a missing key or unparsable value stops
            // the sequence: for input with t=1200, num=36, PL=1, LTX="0.25", LTY="0.4" but no RBX,
            // the result keeps those five values and leaves RBX, RBY, both speeds and distance at
            // 0.
            try {
                carInfoData.setTimeMs(json.getInt("t"));
                carInfoData.setFrameIndex(json.getInt("num"));
                carInfoData.setPressState(json.getInt("PL"));
                // Coordinates and measures are read as strings and parsed with Float.valueOf,
                // matching toJson, which writes them with String.valueOf.
                carInfoData.setLeftTopX(Float.valueOf(json.getString("LTX")));
                carInfoData.setLeftTopY(Float.valueOf(json.getString("LTY")));
                carInfoData.setRightBottomX(Float.valueOf(json.getString("RBX")));
                carInfoData.setRightBottomY(Float.valueOf(json.getString("RBY")));
                carInfoData.setAbsoluteSpeed(Float.valueOf(json.getString("abspeed")));
                carInfoData.setRelativeSpeed(Float.valueOf(json.getString("relspeed")));
                carInfoData.setDistanceM(Float.valueOf(json.getString("distance")));
            } catch (Exception e) {

            }
        }
        return carInfoData;
    }

    public static List<CarInfoData> fromJson(JSONArray jsonArray) {
        // The array must be non-null, since its length is read first; the result always has one
        // entry per array element.
        List<CarInfoData> carInfoDataList = new ArrayList<>(jsonArray.length());
        for (int i=0;i<jsonArray.length();i++) {
            // optJSONObject gives null for an element that is not an object, which fromJson turns
            // into an all-zero instance instead of skipping it.
            carInfoDataList.add(CarInfoData.fromJson(jsonArray.optJSONObject(i)));
        }
        return carInfoDataList;
    }

    public static JSONArray toCarJsonArray(List<CarInfoData> carInfoDataList) {
        JSONArray jsonArray = new JSONArray();
        // The list and each element must be non-null; entries keep list order.
        for (CarInfoData carInfoData : carInfoDataList) {
            jsonArray.put(carInfoData.toJson());
        }
        return jsonArray;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Writes the same keys fromJson reads, so a round trip restores every field, with a float
        // such as 0.25f stored as the string "0.25".
        try {
            json.put("t", timeMs);
            json.put("num", frameIndex);
            json.put("PL", pressState);
            json.put("LTX", String.valueOf(leftTopX));
            json.put("LTY", String.valueOf(leftTopY));
            json.put("RBX", String.valueOf(rightBottomX));
            json.put("RBY", String.valueOf(rightBottomY));
            json.put("abspeed", String.valueOf(absoluteSpeed));
            json.put("relspeed", String.valueOf(relativeSpeed));
            json.put("distance", String.valueOf(distanceM));
        } catch (Exception e) {

        }
        return json;
    }

}
