/*
 * Draws an AR road overlay. A four-corner road area, given as fractions of the view, is filled
 * with a vertical gradient, and a row of filled chevrons is drawn up the road and shifted each
 * frame to animate. setRealTimeData scales the corners to pixels, picks the chevron count through
 * updateLaneCount, rebuilds the fill shader with updateGradient and advances frameIndex.
 * drawContent then draws the fill and calls computeLane and drawLanePath once per chevron.
 * computeLane writes each chevron into the same corner fields that hold the road, so drawContent
 * saves and restores them around its loop.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.util.ScreenUtil;
import app.widget.data.DefaultDataPresenter;
import lib.base.util.Logger;
import lib.sdk.app.ui.gps.template.widget.config.LaneLineConfig;

import com.dalterex.app.core.libs.ai.model.LaneLineData;

import java.util.HashMap;
import java.util.Map;

public class LaneLineWidget extends AbsGpsWidget<LaneLineConfig>
{
    /**
     * Static, so every instance shares it; each initView overwrites all four entries from its own
     * config. They are the fill gradient's colours from top to bottom.
     */
    public static final int[] LINEAR_GRADIENT_COLORS = new int[4];
    public float tiltAngle = 18;
    public float spacingFactor = 0.4f;
    public Paint fillPaint;
    public Shader gradientShader;
    public Path quadPath;
    /**
     * Animation step. The increment is overwritten by the assignment in setRealTimeData, so 1
     * becomes 2 % 10 + 1 = 3, and 9 becomes 10 % 10 + 1 = 1, cycling 1, 3, 5, 7, 9. It scales both
     * the chevron slide and the per-chevron alpha.
     */
    public int frameIndex = 1;
    public int frameCount = 10;
    /**
     * Road height in pixels, left bottom y minus left top y, as last accepted by updateLaneCount;
     * starts at 0.
     */
    public float roadWidth;
    public float centerX;
    public int laneCount;
    public float laneBaseY;
    /**
     * Road corners in pixels; during drawContent they are reused as the current chevron's outer
     * points.
     */
    public float leftTopX;
    public float leftTopY;
    public float leftBottomX;
    public float leftBottomY;
    public float laneX;
    public float laneY;
    public float rightBottomX;
    public float rightBottomY;
    public float rightTopX;
    public float rightTopY;

    public float   animOffset;
    public Paint   linePaint;
    public Path    lanePath;
    public float   strokeWidth;
    public String  colorSuffix;

    public LaneLineData lineData;
    public float phaseOffset;
    /**
     * Maps chevron index to '#' plus two hex alpha digits; computeLane appends colorSuffix to make
     * the full colour string.
     */
    public Map<Integer, String> colorByIndex = new HashMap<Integer, String>();

    public LaneLineWidget(Context context)
    {
        super(context);
    }

    @Override
    public void initView()
    {
        // 填充路面
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // Each entry puts an alpha byte before the configured colour, so colorLineUndrived must be
        // six hex digits for parseColor to accept it; alphas go 0x00, 0x44, 0x88, 0x22 from top to
        // bottom.
        LINEAR_GRADIENT_COLORS[0] = Color.parseColor("#00" + config.colorLineUndrived);
        LINEAR_GRADIENT_COLORS[1] = Color.parseColor("#44" + config.colorLineUndrived);
        LINEAR_GRADIENT_COLORS[2] = Color.parseColor("#88" + config.colorLineUndrived);
        LINEAR_GRADIENT_COLORS[3] = Color.parseColor("#22" + config.colorLineUndrived);

        quadPath = new Path();

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);

        // Base chevron thickness; computeLane multiplies it by spacingFactor * i + 1.
        strokeWidth   = ScreenUtil.dpToPx(getContext(), 4);
        colorSuffix     = config.colorLineDrived;
        initialized = true;
    }

    @Override
    public void updateHost()
    {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d("LaneLineWidget", "onSizeChanged, w:" + w + ",h:" + h);
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter data)
    {
        // Cleared first so each early return below leaves the frame not ready; only the full path
        // sets it true.
        dataReady = false;
        // Without new AR data the view is just redrawn from its current state.
        if (data.arChanged == false)
        {
            invalidate();
            return;
        }

        if (initialized == false)
        {
            initView();
        }

        lineData = data.laneLine;
        if (lineData != null)
        {
            // Corners are scaled by the view size, so 0.25 on an 800 px wide view gives x = 200.
            leftTopX = lineData.getLeftTopX() * viewWidth;
            leftTopY = lineData.getLeftTopY() * viewHeight;
            leftBottomX = lineData.getLeftBottomX() * viewWidth;
            leftBottomY = lineData.getLeftBottomY() * viewHeight;
            rightTopX = lineData.getRightTopX() * viewWidth;
            rightTopY = lineData.getRightTopY() * viewHeight;
            rightBottomX = lineData.getRightBottomX() * viewWidth;
            rightBottomY = lineData.getRightBottomY() * viewHeight;

            // An x of exactly 0 is taken as a missing corner, and this update is dropped.
            if (leftTopX == 0 || leftBottomX == 0 || rightTopX == 0 || rightBottomX == 0)
            {
                invalidate();
                return;
            }

            // Vertical extent of the left edge, which updateLaneCount uses to choose how many
            // chevrons fit.
            float tmpHeight = leftBottomY - leftTopY;
            updateLaneCount(tmpHeight);

            // laneCount stays 0 until updateLaneCount accepts a height, so a first height within
            // 20 px of 0 lands here.
            if (laneCount < 2)
            {
                invalidate();
                return;
            }

            //渐变色更新
            updateGradient();

            // 刷新动画帧索引
            frameIndex = ++frameIndex % frameCount + 1;
            dataReady = true;
        }

        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas)
    {
        // 绘制车道填充
        quadPath.reset();
        // The road quad is drawn first so the chevrons lie on top of it.
        quadPath.moveTo(leftTopX, leftTopY);
        quadPath.lineTo(leftBottomX, leftBottomY);
        quadPath.lineTo(rightBottomX, rightBottomY);
        quadPath.lineTo(rightTopX, rightTopY);
        quadPath.close();
        canvas.drawPath(quadPath, fillPaint);
        // Snapshot of the road corners, taken before computeLane starts overwriting them.
        float[] road = {leftTopX, leftTopY, leftBottomX, leftBottomY, rightBottomX, rightBottomY, rightTopX, rightTopY};

        // Per-frame slide of the chevrons: with roadWidth 200, laneCount 5 and frameIndex 5 this
        // is 200 / 5 * 0.4 = 16, and dividing by 5 gives 3.2 px.
        animOffset = roadWidth / laneCount * ((float) (frameIndex - 1) / frameCount );
        animOffset /= 5;

        // 绘制车道线
        for (int i = 0; i < laneCount - 1; i++) {
            // laneCount - 1 chevrons are drawn. Each is computed and drawn before the next,
            // because the next one reads the corners this call leaves behind.
            computeLane(i, phaseOffset, animOffset);
            drawLanePath(canvas);
        }
        // Restore the road corners so a redraw without new data uses the same road.
        leftTopX = road[0];
        leftTopY = road[1];
        leftBottomX = road[2];
        leftBottomY = road[3];
        rightBottomX = road[4];
        rightBottomY = road[5];
        rightTopX = road[6];
        rightTopY = road[7];
    }

    public final void updateLaneCount(float tmpHeight) {
        // Only a change of more than 20 px resets the height and the count, so jitter keeps the
        // count steady; a stored 200 and a new 215 keep both.
        if (Math.abs(roadWidth - tmpHeight) > 20) {
            roadWidth = tmpHeight;
            // Thresholds are fractions of the view height: above 1/4 gives 6, above 1/6 gives 5,
            // above 1/12 gives 3, otherwise 2. With viewHeight 1200, a height of 250 passes 200
            // and yields 5.
            if(tmpHeight > viewHeight * 4f / 12)
            {
                laneCount = 6;
            }
            else if( tmpHeight > viewHeight * 3f / 12)
            {
                laneCount = 6;
            }
            else if(tmpHeight > viewHeight * 2f / 12)
            {
                laneCount = 5;
            }
            else if(tmpHeight > viewHeight * 1f / 12)
            {
                laneCount = 3;
            }
            else
            {
                laneCount = 2;
            }
        }
        // Before any height is accepted laneCount is 0, and no colours are built.
        if (laneCount < 2) return;
        // Alpha for chevron i is (i + 1) / per * 255 cut to its low byte, so it wraps. With
        // frameIndex 5, per is 0.5: i = 0 gives 510 & 0xff = 254 ('fe'), and i = 1 gives 1020 &
        // 0xff = 252 ('fc').
        float per = (float) (frameIndex) / (frameCount);
        for (int i = 0; i < laneCount; i++) {
            int cidx = (i + 1);
            float tmpPer = cidx / per;
            int colorInt = (int)(tmpPer * 255) & 0xff;
            String colorStr = Integer.toHexString(colorInt);
            // Pads single-digit hex, such as 'a' to '0a', so the alpha is always two digits.
            if (colorStr.length() == 1) {
                colorStr = "0" + colorStr;
            }
            colorByIndex.put(i, "#" + colorStr);
        }
    }

    /**
     * 计算每道线的线坐标
     *
     * @param i           第几道线
     * @param phaseOffset 相位偏移
     * @param animOffset  动画偏移量
     */
    public final void computeLane(int i, float phaseOffset, float animOffset) {
        // This reads the field roadWidth; the local declared below shadows it from then on.
        float laneWidth = roadWidth / laneCount;
        linePaint.setColor(Color.parseColor(colorByIndex.get(i) + colorSuffix));
        // For i above 0, leftTopY already holds the previous chevron's left arm point, so each
        // chevron is placed from the one before it, plus a third of a lane per index.
        float laneStartY = leftTopY + animOffset + laneWidth / 2;
        float laneYOffset = laneWidth * i / 3;
        laneBaseY = laneStartY + laneYOffset;

        float currTiltAngle = tiltAngle - 0;
        float rightTiltAngle = tiltAngle + 0;

        // Local arm base: a quarter of the top edge (for i above 0, the previous chevron's arm
        // span), clamped between a 30th and a 20th of the view width using integer division.
        float roadWidth = (rightTopX - leftTopX) / 4;
        if(roadWidth <=  getWidth() / 30)
        {
            roadWidth = getWidth() / 30;
        }
        if(roadWidth >= getWidth() / 20)
        {
            roadWidth = getWidth() / 20;
        }

        float itemRoadWidth = roadWidth / laneCount;  //车道越多越密集
        float gradientRation = (float) frameIndex / frameCount;
        // Arm length grows with frame and index. With base 30, laneCount 5 and frameIndex 5, item
        // is 6, so i = 0 gives 15 + 3 = 18 and i = 1 gives 15 + 3 + 18 = 36.
        roadWidth = roadWidth / 2 + (gradientRation * itemRoadWidth + itemRoadWidth * 3 * i);
        // Arms slope down and outward at tiltAngle, 18 degrees. An 18 px arm spans about 17.1 px
        // across and 5.6 px down.
        float stepsY = (float) (Math.sin(Math.toRadians(currTiltAngle)) * roadWidth);
        float stepsX = (float) (Math.cos(Math.toRadians(currTiltAngle)) * roadWidth);
        float stepsYRight = (float) (Math.sin(Math.toRadians(rightTiltAngle)) * roadWidth);
        float stepsXRight = (float) (Math.cos(Math.toRadians(rightTiltAngle)) * roadWidth);


        // The apex sits at the middle of the top edge. The terms multiplied by 0 or by sin(0) add
        // nothing, so laneX equals centerX.
        centerX = (rightTopX - leftTopX) / 2 + leftTopX - (laneCount / 2f - i) * 0;
        laneX = (float) (centerX + strokeWidth * (spacingFactor * i + 1) * Math.sin(Math.toRadians(0)));
        // The inner apex lies below the outer one by strokeWidth * (spacingFactor * i + 1), e.g.
        // 1.4 stroke widths for i = 1, which sets the chevron's thickness.
        laneY = (float) (laneBaseY + (spacingFactor * i + 1) * (strokeWidth - strokeWidth * Math.sin(Math.toRadians(Math.abs(0)))));

        // 计算路面四个点的位置
        leftTopX = centerX - (stepsX);
        leftTopY = laneBaseY + stepsY;
        // Inner arm ends sit 1 dp plus half a stroke further out, and 1 dp lower, than the outer
        // ends.
        leftBottomX = laneX - (stepsX) - ScreenUtil.dpToPx(getContext(), 1) - strokeWidth / 2;
        leftBottomY = laneY + (stepsY) + ScreenUtil.dpToPx(getContext(), 1);

        rightTopX = centerX + stepsXRight;
        rightTopY = laneBaseY + stepsYRight;
        rightBottomX = laneX + stepsXRight + ScreenUtil.dpToPx(getContext(), 1) + strokeWidth / 2;
        rightBottomY = laneY + stepsYRight + ScreenUtil.dpToPx(getContext(), 1);
    }

    public final void drawLanePath(Canvas canvas) {
        // Created on first use and reset for each chevron, so one Path serves them all.
        if (lanePath == null) {
            lanePath = new Path();
        }
        lanePath.reset();
        // Six points in order: apex, left outer, left inner, inner apex, right inner, right outer.
        // Filled, they make an upward chevron.
        lanePath.moveTo(centerX, laneBaseY);
        lanePath.lineTo(leftTopX, leftTopY);
        lanePath.lineTo(leftBottomX, leftBottomY);
        lanePath.lineTo(laneX, laneY);
        lanePath.lineTo(rightBottomX, rightBottomY);
        lanePath.lineTo(rightTopX, rightTopY);
        lanePath.close();
        canvas.drawPath(lanePath, linePaint);
    }

    /**
     * Rebuilds the fill shader on each update. It is a vertical gradient (x is equal at both ends)
     * from the road's top y to its bottom-right y, with the four colours at 10%, 40%, 80% and
     * 100%, and CLAMP extends the end colours beyond them.
     */
    public final void updateGradient()
    {
        // 填充路面, top color + bottom color
        gradientShader = new LinearGradient(leftBottomX, leftTopY, leftBottomX, rightBottomY,
                LINEAR_GRADIENT_COLORS,
                new float[] {0.1f, 0.4f, 0.8f, 1f},
                Shader.TileMode.CLAMP);
        // reset clears style and anti-aliasing along with the old shader, so they are set again.
        fillPaint.reset();
        fillPaint.setShader(gradientShader);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }
}
