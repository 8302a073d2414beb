/*
 * Draws a track built from gyro x/y arrays, fitted into the view and split into a passed part and
 * a pending part at the current playback index, with a ring at the current point. setDataSource
 * loads and fits the arrays only when gyro data is valid and GPS data is not; otherwise the widget
 * is marked unsupported. computeScale sets the scale and center that mapPoint applies, and
 * drawContent rebuilds both paths on each draw from splitIndex, which setRealTimeData updates.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import lib.core.sdk.base.template.render.widget.config.GyroTrackConfig;
import app.util.StringUtils;
import app.widget.data.DefaultDataPresenter;
import app.widget.data.TplDataSource;

public class GyroTrackWidget extends AbsGpsWidget<GyroTrackConfig> {

  /**
   * Track coordinates read pairwise by index; the loops walk xValues' length and read yValues at
   * the same positions.
   */
  public float[] xValues,yValues;
  /**
   * Last passed point index; -1 means no point has been passed, and no ring is drawn.
   */
  public int splitIndex=-1;
  public boolean unsupported=false;
  public int scaledSize;
  public double scale,centerX,centerY;
  public Paint strokePaint,fillPaint;
  public Bitmap mapBitmap,overlayBitmap;

  public GyroTrackWidget(Context context) {
    super(context);
  }

  public GyroTrackWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GyroTrackWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Maps a track point into view coordinates relative to the track center. Pass an existing
   * two-element array to reuse it, or null to allocate one.
   */
  public final float[] mapPoint(float x,float y,float[] mc){
    if(mc==null){
      mc=new float[2];
    }
    mc[0]=(float)((x-centerX)*scale+offsetX);
    mc[1]=(float)((y-centerY)*scale+offsetY);
    return mc;
  }

  public final void computeScale(float[] x,float[] y){
    if(x==null||y==null){
      return;
    }
    double left=0,right=0,bottom=0,top=0;
    for(int i=0;i<x.length;i++){
      if(i==0){
        left=right=x[i];
        bottom=top=y[i];
      }else{
        left=Math.min(left,x[i]);
        right=Math.max(right,x[i]);
        bottom=Math.min(bottom,y[i]);
        top=Math.max(top,y[i]);
      }
    }
    // The larger span becomes scaledSize, so the whole track fits. Example: x from 0 to 200, y
    // from 0 to 100 and scaledSize 180 give scale 0.9 and center (100, 50).
    scale=scaledSize/Math.max(right-left,top-bottom);
    centerX=(right+left)/2;
    centerY=(top+bottom)/2;
    postInvalidate();
  }

  @Override public void initResources() {
    strokePaint=new Paint();
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setAntiAlias(true);
    strokePaint.setStrokeWidth(config.strokeWidth);
    fillPaint=new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);
    if(!StringUtils.isEmpty(config.backgroundImage)){
      mapBitmap = BitmapFactory.decodeFile(config.resolveUrl(config.backgroundImage));
    }
    if(!StringUtils.isEmpty(config.pointImage)){
      overlayBitmap = BitmapFactory.decodeFile(config.resolveUrl(config.pointImage));
    }
    initialized=true;
  }

  public final void recycleBitmaps(){
    if(mapBitmap!=null){
      mapBitmap.recycle();
      if(overlayBitmap!=null){
        overlayBitmap.recycle();
      }
      mapBitmap=null;
      overlayBitmap=null;
    }
  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    recycleBitmaps();
  }

  @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // 90% of the diagonal of the square box
    scaledSize=(int)(Math.sqrt(boxSize*2*boxSize)*0.9f);
    computeScale(xValues,yValues);
    // Reapplies the stored index, which redraws once the arrays are loaded; the view is then
    // turned 90 degrees counterclockwise.
    setSplitIndex(splitIndex);
    setRotation(-90);
  }

  @Override public void setDataSource(TplDataSource source) {
    // The track is shown only when gyro data exists and GPS data does not.
    if(!source.gyroValid||source.gpsValid){
      unsupported=true;
      hasData=false;
    }else{
      xValues=source.gyroData.xValues;
      yValues=source.gyroData.yValues;
      scaledSize=(int)(Math.sqrt(boxSize*2*boxSize)*0.9f);
      computeScale(xValues, yValues);
    }
  }

  @Override public void setRealTimeData(DefaultDataPresenter presenter) {
    if(!presenter.gyroChanged||unsupported){
      hasData=false;
      return;
    }
    hasData=true;
    // The playback gyro index becomes the split point.
    setSplitIndex(presenter.gyroIndex);
  }

  @Override public void drawContent(Canvas canvas) {
    if (mapBitmap != null) {
      //按比例将图片拉伸或缩小至画布大小
      Matrix matrix = new Matrix();
      float scaleWidth = ((float) width / mapBitmap.getWidth());
      float scaleHeight = ((float) height / mapBitmap.getHeight());
      matrix.setScale(scaleWidth, scaleHeight);
      canvas.drawBitmap(mapBitmap, matrix, fillPaint);
    }
    Path[] paths=getCurPaths();
    if(paths[0]!=null){
      strokePaint.setColor(config.passedColor);
      canvas.drawPath(paths[0],strokePaint);
    }
    if(paths[1]!=null){
      strokePaint.setColor(config.pendingColor);
      canvas.drawPath(paths[1],strokePaint);
    }
    if(splitIndex>=0){
      float[] position=mapPoint(xValues[splitIndex],yValues[splitIndex],null);
      fillPaint.setColor(config.passedColor);
      // A passed-color circle under a smaller pending-color one leaves a ring 5 pixels wide.
      canvas.drawCircle(position[0],position[1],14,fillPaint);
      fillPaint.setColor(config.pendingColor);
      canvas.drawCircle(position[0],position[1],9,fillPaint);
    }
  }

  /**
   * The first point after the split is added to the passed path and also starts the pending path,
   * so the two lines meet. With five points and splitIndex 2, the first path holds points 0 to 3
   * and the second holds points 3 and 4; if splitIndex reaches the last point, the second path
   * stays null.
   */
  private Path[] getCurPaths(){
    Path path1=null,path2=null;
    float[] position=new float[2];
    for(int i=0;i<xValues.length;i++){
      position=mapPoint(xValues[i],yValues[i],position);
      if(path1==null){
        path1=new Path();
        path1.moveTo(position[0],position[1]);
        path1.lineTo(position[0],position[1]);
      }else if(i<=splitIndex){
        path1.lineTo(position[0],position[1]);
      }else if(path2==null){
        path1.lineTo(position[0],position[1]);
        path2=new Path();
        path2.moveTo(position[0],position[1]);
        path2.lineTo(position[0],position[1]);
      }else{
        path2.lineTo(position[0],position[1]);
      }
    }
    return new Path[]{path1,path2};
  }

  public void setSplitIndex(int splitIndex) {
    // The index is stored only once the arrays are loaded; before that, calls leave the previous
    // value in place.
    if (xValues != null) {
      this.splitIndex = splitIndex;
      postInvalidate();
    }
  }
}
