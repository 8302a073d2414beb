/*
 * Holds one frame's lane-line geometry: six points (four corners plus a middle top and a middle
 * bottom point), each as X and Y fractions of the image, together with the frame's time, index,
 * press state and an end flag. fromJson fills an instance from a JSONObject with short keys, and
 * toJson writes the same keys back, so the two are inverses. Coordinates travel as strings and the
 * end flag travels as a JSON boolean. fromJson swallows every parse failure and always returns an
 * instance.
 */
package com.dalterex.app.core.libs.ai.model;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public class LaneLineData {
    /**
     * Serialized under key "t", with frameIndex under "num" and pressState under "PL", all as JSON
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
     * 左下角X坐标相对于图像占图像的比例;
     */
    public float leftBottomX;

    /**
     * 左下角Y坐标相对于图像占图像的比例;
     */
    public float leftBottomY;

    /**
     * 右上角X坐标相对于图像占图像的比例;
     */
    public float rightTopX;

    /**
     * 右上角Y坐标相对于图像占图像的比例;
     */
    public float rightTopY;

    /**
     * 右下角X坐标相对于图像占图像的比例;
     */
    public float rightBottomX;

    /**
     * 右下角Y坐标相对于图像占图像的比例;
     */
    public float rightBottomY;

    /**
     * 中间上方X坐标相对于图像占图像的比例;
     */
    public float middleTopX;

    /**
     * 中间上方Y坐标相对于图像占图像的比例;
     */
    public float middleTopY;

    /**
     * 中间下方X坐标相对于图像占图像的比例;
     */
    public float middleBottomX;

    /**
     * 中间下方Y坐标相对于图像占图像的比例;
     */
    public float middleBottomY;

    /**
     * The only field sent as a JSON boolean, under key "end"; it stays false unless every earlier
     * key in fromJson parsed.
     */
    public boolean isParseEnd;

    public int getFrameIndex() {
        return frameIndex;
    }

    public float getLeftBottomX() {
        return leftBottomX;
    }

    public float getLeftBottomY() {
        return leftBottomY;
    }

    public float getLeftTopX() {
        return leftTopX;
    }

    public float getLeftTopY() {
        return leftTopY;
    }

    public float getMiddleBottomX() {
        return middleBottomX;
    }

    public float getMiddleBottomY() {
        return middleBottomY;
    }

    public float getMiddleTopX() {
        return middleTopX;
    }

    public float getMiddleTopY() {
        return middleTopY;
    }

    public int getPressState() {
        return pressState;
    }

    public float getRightBottomX() {
        return rightBottomX;
    }

    public float getRightBottomY() {
        return rightBottomY;
    }

    public float getRightTopX() {
        return rightTopX;
    }

    public float getRightTopY() {
        return rightTopY;
    }

    public int getTimeMs() {
        return timeMs;
    }

    public boolean isParseEnd() {
        return isParseEnd;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setLeftBottomX(float leftBottomX) {
        this.leftBottomX = leftBottomX;
    }

    public void setLeftBottomY(float leftBottomY) {
        this.leftBottomY = leftBottomY;
    }

    public void setLeftTopX(float leftTopX) {
        this.leftTopX = leftTopX;
    }

    public void setLeftTopY(float leftTopY) {
        this.leftTopY = leftTopY;
    }

    public void setMiddleBottomX(float middleBottomX) {
        this.middleBottomX = middleBottomX;
    }

    public void setMiddleBottomY(float middleBottomY) {
        this.middleBottomY = middleBottomY;
    }

    public void setMiddleTopX(float middleTopX) {
        this.middleTopX = middleTopX;
    }

    public void setMiddleTopY(float middleTopY) {
        this.middleTopY = middleTopY;
    }

    public void setParseEnd(boolean parseEnd) {
        isParseEnd = parseEnd;
    }

    public void setPressState(int pressState) {
        this.pressState = pressState;
    }

    public void setRightBottomX(float rightBottomX) {
        this.rightBottomX = rightBottomX;
    }

    public void setRightBottomY(float rightBottomY) {
        this.rightBottomY = rightBottomY;
    }

    public void setRightTopX(float rightTopX) {
        this.rightTopX = rightTopX;
    }

    public void setRightTopY(float rightTopY) {
        this.rightTopY = rightTopY;
    }

    public void setTimeMs(int timeMs) {
        this.timeMs = timeMs;
    }


    public static LaneLineData fromJson(JSONObject json) {
        LaneLineData laneLineData = new LaneLineData();
        // A null object yields an instance with every number at 0 and isParseEnd false.
        if (json != null) {
            // Setters run in a fixed order, and the first missing key or unparsable value aborts
            // the rest, leaving later fields at their defaults; for example, input lacking MTX
            // keeps the eleven values read before it but leaves MTX, MTY, MBX and MBY at 0 and
            // isParseEnd false.
            try {
                laneLineData.setTimeMs(json.getInt("t"));
                laneLineData.setFrameIndex(json.getInt("num"));
                laneLineData.setPressState(json.getInt("PL"));
                // Each coordinate is read as a string and parsed with Float.valueOf, so "0.5"
                // becomes 0.5f; a non-numeric string throws NumberFormatException, which the catch
                // below absorbs.
                laneLineData.setLeftTopX(Float.valueOf(json.getString("LTX")));
                laneLineData.setLeftTopY(Float.valueOf(json.getString("LTY")));
                laneLineData.setLeftBottomX(Float.valueOf(json.getString("LBX")));
                laneLineData.setLeftBottomY(Float.valueOf(json.getString("LBY")));
                laneLineData.setRightTopX(Float.valueOf(json.getString("RTX")));
                laneLineData.setRightTopY(Float.valueOf(json.getString("RTY")));
                laneLineData.setRightBottomX(Float.valueOf(json.getString("RBX")));
                laneLineData.setRightBottomY(Float.valueOf(json.getString("RBY")));
                laneLineData.setMiddleTopX(Float.valueOf(json.getString("MTX")));
                laneLineData.setMiddleTopY(Float.valueOf(json.getString("MTY")));
                laneLineData.setMiddleBottomX(Float.valueOf(json.getString("MBX")));
                laneLineData.setMiddleBottomY(Float.valueOf(json.getString("MBY")));
                // The end value is cast directly to Boolean, so it must be a JSON true or false. A
                // missing key throws JSONException and a string such as "true" throws
                // ClassCastException; both are caught, leaving isParseEnd false while all
                // coordinates read above are kept.
                laneLineData.setParseEnd((Boolean) json.get("end"));
            } catch (Exception e) {
            }
        }
        return laneLineData;
    }

    /**
     * Writes exactly the keys fromJson reads, with coordinates as strings via String.valueOf and
     * end as a boolean, so feeding the result back into fromJson restores every field.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("t", timeMs);
            json.put("num", frameIndex);
            json.put("PL", pressState);
            json.put("LTX", String.valueOf(leftTopX));
            json.put("LTY", String.valueOf(leftTopY));
            json.put("LBX", String.valueOf(leftBottomX));
            json.put("LBY", String.valueOf(leftBottomY));
            json.put("RTX", String.valueOf(rightTopX));
            json.put("RTY", String.valueOf(rightTopY));
            json.put("RBX", String.valueOf(rightBottomX));
            json.put("RBY", String.valueOf(rightBottomY));
            json.put("MTX", String.valueOf(middleTopX));
            json.put("MTY", String.valueOf(middleTopY));
            json.put("MBX", String.valueOf(middleBottomX));
            json.put("MBY", String.valueOf(middleBottomY));
            json.put("end", isParseEnd);
        } catch (Exception e) {
        }
        return json;
    }

}
