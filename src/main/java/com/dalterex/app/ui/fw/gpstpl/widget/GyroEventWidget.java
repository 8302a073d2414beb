/*
 * Renders gyro-detected driving events as an overlay: a background with a start-time header, a
 * blinking marker for the current event type, and a list of up to three recent events, each with a
 * row background, an icon and a time. setRealTimeData feeds the shared state (recentPoints,
 * currentPoint, lastChangeTime) from the playback index and trims it when the index moves
 * backwards. drawContent only reads that state. Marker and icon images are decoded lazily per
 * event type 1 to 8 on first draw and cached in numbered fields; recycleBitmaps drops them on
 * detach, so later draws decode them again. onLayout must run before drawing, since it sizes the
 * marker area and the rows.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.dalterex.app.R;

import app.ai.cardet.gyro.GyroSample;
import lib.core.sdk.base.template.render.PaintHelper;
import lib.core.sdk.base.template.render.widget.config.GyroEventConfig;
import widget.config.Widget;
import app.util.StringUtils;
import app.widget.data.DefaultDataPresenter;
import app.widget.data.TplDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GyroEventWidget extends AbsGpsWidget<GyroEventConfig> {

  /**
   * Cap on recentPoints; when a fourth event arrives, the oldest one is dropped.
   */
  public static final int MSG_MAX_COUNT = 3;

  public Bitmap backgroundBitmap;
  /**
   * Cached marker images, one per event type 1 to 8, scaled to the marker area and created on
   * first use in drawContent.
   */
  public Bitmap markerBitmap1;
  public Bitmap markerBitmap2;
  public Bitmap markerBitmap3;
  public Bitmap markerBitmap4;
  public Bitmap markerBitmap5;
  public Bitmap markerBitmap6;
  public Bitmap markerBitmap7;
  public Bitmap markerBitmap8;
  /**
   * Cached list icons per event type, scaled to the configured icon size and created on first use
   * by getIconBitmap.
   */
  public Bitmap iconBitmap1;
  public Bitmap iconBitmap2;
  public Bitmap iconBitmap3;
  public Bitmap iconBitmap4;
  public Bitmap iconBitmap5;
  public Bitmap iconBitmap6;
  public Bitmap iconBitmap7;
  public Bitmap iconBitmap8;
  /**
   * One row background per list position, all decoded from the same configured image; entry i
   * backs row i.
   */
  public List<Drawable> iconDrawables=new ArrayList<>();

  public Paint bitmapPaint;
  public TextPaint itemTextPaint;
  public TextPaint headerTextPaint;
  public SimpleDateFormat itemTimeFormat=new SimpleDateFormat("");
  public SimpleDateFormat startTimeFormat=new SimpleDateFormat("");

  /**
   * Filled from the presenter's base time only while empty, so it keeps the first value it gets.
   */
  public String startTimeText;
  public Rect markerRect=new Rect();
  public int markerWidth,markerHeight;
  public Rect listRect=new Rect();
  public int itemHeight;
  public int headerBaseline;
  public int itemTextBaseline;
  public int listTop;
  public int iconOffsetY;
  public List<GyroSample> recentPoints=new ArrayList<>();
  public GyroSample currentPoint;
  /**
   * Playback index seen on the previous update; a smaller new index means playback moved
   * backwards, and recentPoints is trimmed.
   */
  public int lastTimestamp;
  /**
   * Wall-clock time when the latest new event was added; drawContent measures the marker blink
   * from it.
   */
  public long lastChangeTime=0;

  public GyroEventWidget(Context context) {
    super(context);
  }

  public GyroEventWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GyroEventWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void initResources() {
    bitmapPaint=new Paint();
    bitmapPaint.setStyle(Paint.Style.FILL);
    bitmapPaint.setAntiAlias(true);
    itemTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    itemTextPaint.setStyle(Paint.Style.FILL);
    itemTextPaint.setAntiAlias(true);
    itemTextPaint.setColor(config.textColor);
    PaintHelper.setupTextPaint(itemTextPaint, config.itemFont, config.itemTextSize,"");
    Paint.FontMetrics fm = itemTextPaint.getFontMetrics();
    // Baseline that centers text vertically in a row, using whatever itemHeight holds at this
    // call: half the row, plus half the font height, minus the descent. For itemHeight 40, top -20
    // and bottom 5: 20 + 12.5 - 5 = 27.5, truncated to 27.
    itemTextBaseline=(int)(itemHeight/2+(fm.bottom-fm.top)/2-fm.bottom);
    headerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    headerTextPaint.setStyle(Paint.Style.FILL);
    headerTextPaint.setAntiAlias(true);
    PaintHelper.setupTextPaint(headerTextPaint, config.headerFont, config.headerTextSize,"");
    fm = headerTextPaint.getFontMetrics();
    // Offset from a line's vertical center to its baseline; drawContent adds it to the center of
    // each header line.
    headerBaseline=(int)((fm.bottom-fm.top)/2-fm.bottom);
    Bitmap bmp= BitmapFactory.decodeFile(config.resolveUrl(config.backgroundImage));
    // The background is stretched to the configured width and height whatever the source aspect
    // ratio.
    backgroundBitmap =Bitmap.createScaledBitmap(bmp,config.backgroundWidth,config.backgroundHeight,true);
  }

  /**
   * Releases the cached marker and icon images and empties the row backgrounds, so the next
   * drawContent decodes them again.
   */
  public final void recycleBitmaps(){
    if(markerBitmap1!=null){
      markerBitmap1.recycle();
      markerBitmap1=null;
      if(iconBitmap1!=null){
        iconBitmap1.recycle();
      }
      iconBitmap1=null;
    }
    if(markerBitmap2!=null){
      markerBitmap2.recycle();
      markerBitmap2=null;
      if(iconBitmap2!=null){
        iconBitmap2.recycle();
      }
      iconBitmap2=null;
    }
    if(markerBitmap4!=null){
      markerBitmap4.recycle();
      markerBitmap4=null;
      if(iconBitmap4!=null){
        iconBitmap4.recycle();
      }
      iconBitmap4=null;
    }
    if(markerBitmap3!=null){
      markerBitmap3.recycle();
      markerBitmap3=null;
      if(iconBitmap3!=null){
        iconBitmap3.recycle();
      }
      iconBitmap3=null;
    }
    if(markerBitmap8!=null){
      markerBitmap8.recycle();
      markerBitmap8=null;
      if(iconBitmap8!=null){
        iconBitmap8.recycle();
      }
      iconBitmap8=null;
    }
    if(markerBitmap7!=null){
      markerBitmap7.recycle();
      markerBitmap7=null;
      if(iconBitmap7!=null){
        iconBitmap7.recycle();
      }
      iconBitmap7=null;
    }
    if(markerBitmap6!=null){
      markerBitmap6.recycle();
      markerBitmap6=null;
      if(iconBitmap6!=null){
        iconBitmap6.recycle();
      }
      iconBitmap6=null;
    }
    if(markerBitmap5!=null){
      markerBitmap5.recycle();
      markerBitmap5=null;
      if(iconBitmap5!=null){
        iconBitmap5.recycle();
      }
      iconBitmap5=null;
    }
    if(iconDrawables.size()>0){
      iconDrawables.clear();
    }
  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Frees the cached images once the view leaves its window.
    recycleBitmaps();
  }

  @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The marker area is the middle fifth of the width and the bottom third of the height. For a
    // 500x300 view: left 200, right 300, top 200 and bottom 300, so the marker is 100x100.
    markerRect.left=width*2/5;
    markerRect.top=height*2/3;
    markerRect.right=width*3/5;
    markerRect.bottom=height;
    markerWidth=markerRect.right-markerRect.left;
    markerHeight=markerRect.bottom-markerRect.top;
    itemHeight=config.itemHeight;
    // The list starts 20% down the view; each row is as wide as the marker area and one item tall,
    // and drawContent moves the rectangle down row by row.
    listTop=height*2/10;
    listRect.top=listTop;
    listRect.left=0;
    listRect.right=listRect.left+markerWidth;
    listRect.bottom=listRect.top+itemHeight;
    // Vertical gap that centers the icon in its row; a 40-pixel row with a 24-pixel icon gives 8.
    iconOffsetY=(itemHeight-config.iconHeight)/2;
  }

  @Override public void setDataSource(TplDataSource source) {
    // Invalid gyro data hides the widget entirely; valid data only makes it visible again and
    // leaves hasData to setRealTimeData.
    if(!source.gyroValid){
      hasData=false;
      setVisibility(GONE);
    }else{
      setVisibility(VISIBLE);
    }
  }

  @Override public void setRealTimeData(DefaultDataPresenter presenter) {
    if(StringUtils.isEmpty(startTimeText)){
      startTimeText=startTimeFormat.format(presenter.baseTime);
    }
    // The index moved backwards (for example after a seek), so events later than the new index are
    // dropped. removeIndex becomes the last position kept, -1 when even the first entry is later,
    // or stays -99 when no entry is later.
    if(presenter.gyroIndex<lastTimestamp){
      int removeIndex=-99;
      for(int i=0;i<recentPoints.size();i++){
        if(recentPoints.get(i).index>presenter.gyroIndex){
          removeIndex=i-1;
          break;
        }
      }
      // Example: indices 5, 9, 12 with new index 10 stop at i=2, so removeIndex is 1 and only 12
      // is removed; new index 3 stops at i=0, and the list is cleared.
      if(removeIndex>=0){
        while(recentPoints.size()>removeIndex+1){
          recentPoints.remove(recentPoints.size()-1);
        }
      }else if(removeIndex==-1){
        recentPoints.clear();
      }
    }
    // Recorded before the gyroChanged early return, so backward jumps are caught even on updates
    // that bring no new point.
    lastTimestamp=presenter.gyroIndex;
    if(!presenter.gyroChanged){
      hasData=false;
      return;
    }
    // Only a point whose index differs from the current one counts as a new event, so repeated
    // updates with the same point neither duplicate it nor restart the blink.
    if(presenter.currentGyroPoint!=null&&(currentPoint==null||currentPoint.index!=presenter.currentGyroPoint.index)){
      recentPoints.add(presenter.currentGyroPoint);
      if(recentPoints.size()>MSG_MAX_COUNT){
        recentPoints.remove(0);
      }
      lastChangeTime=System.currentTimeMillis();
    }
    currentPoint = presenter.currentGyroPoint;
    // A null point clears hasData; otherwise a redraw is requested.
    if(currentPoint==null){
      hasData=false;
    }else {
      hasData=true;
      invalidate();
    }
  }

  @Override public void drawContent(Canvas canvas) {
    if(backgroundBitmap!=null){
      // The background and both header lines sit 30 pixels below the top of the view.
      canvas.drawBitmap(backgroundBitmap ,0,30,bitmapPaint);
    }
    headerTextPaint.setColor(config.labelColor);
    // The label is centered on half a header line height; the start time goes one header line
    // lower, offset by half the text size.
    canvas.drawText(Widget.getString(R.string.ar_start_time),10,headerBaseline+30+config.headerLineHeight/2,headerTextPaint);
    headerTextPaint.setColor(config.textColor);
    canvas.drawText(startTimeText,10,headerBaseline+config.headerLineHeight+30+config.headerTextSize/2,headerTextPaint);
    Bitmap markerBitmap=null;
    // Picks the marker for the current event type and decodes and scales it to the marker area the
    // first time. Types outside 1 to 8, or an empty image setting, leave no marker.
    switch (currentPoint.type){
      case 1:{
        if(markerBitmap1==null&&!StringUtils.isEmpty(config.markerImage1)){
          markerBitmap1=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage1)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap1;
        break;
      }
      case 2:{
        if(markerBitmap2==null&&!StringUtils.isEmpty(config.markerImage2)){
          markerBitmap2=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage2)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap2;
        break;
      }
      case 3:{
        if(markerBitmap3==null&&!StringUtils.isEmpty(config.markerImage3)){
          markerBitmap3=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage3)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap3;
        break;
      }
      case 4:{
        if(markerBitmap4==null&&!StringUtils.isEmpty(config.markerImage4)){
          markerBitmap4=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage4)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap4;
        break;
      }
      case 5:{
        if(markerBitmap5==null&&!StringUtils.isEmpty(config.markerImage5)){
          markerBitmap5=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage5)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap5;
        break;
      }
      case 6:{
        if(markerBitmap6==null&&!StringUtils.isEmpty(config.markerImage6)){
          markerBitmap6=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage6)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap6;
        break;
      }
      case 7:{
        if(markerBitmap7==null&&!StringUtils.isEmpty(config.markerImage7)){
          markerBitmap7=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage7)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap7;
        break;
      }
      case 8:{
        if(markerBitmap8==null&&!StringUtils.isEmpty(config.markerImage8)){
          markerBitmap8=Bitmap.createScaledBitmap(BitmapFactory.decodeFile(config.resolveUrl(config.markerImage8)),markerWidth,markerHeight,true);
        }
        markerBitmap=markerBitmap8;
        break;
      }
    }
    if(markerBitmap!=null){
      long changeTime=System.currentTimeMillis()-lastChangeTime;
      // blink the marker for about three seconds after a new event
      if(changeTime<=600||(changeTime>800&&changeTime<1400)||(changeTime>1600&&changeTime<2200)||(changeTime>2400&&changeTime<3000)){
        // Visible at 0–600, 800–1400, 1600–2200 and 2400–3000 ms after the last new event and
        // hidden in the gaps. After 3000 ms it stays hidden until lastChangeTime is reset.
        canvas.drawBitmap(markerBitmap,markerRect.left,markerRect.top,bitmapPaint);
      }
    }
    // The loop moves the row rectangle, so it is reset to the list top on every draw.
    listRect.top=listTop;
    listRect.bottom=listRect.top+itemHeight;
    for(int i=0;i<recentPoints.size();i++){
      GyroSample sample=recentPoints.get(i);
      // A row background is created for each list position the first time that position is drawn;
      // with no image configured, rows have no background.
      if(iconDrawables.size()<=i&&!StringUtils.isEmpty(config.itemBackgroundImage)){
        Bitmap bmp= BitmapFactory.decodeFile(config.resolveUrl(config.itemBackgroundImage));
        iconDrawables.add(new BitmapDrawable(bmp));
      }
      if(iconDrawables.size()>i){
        Drawable dr=iconDrawables.get(i);
        dr.setBounds(listRect);
        dr.draw(canvas);
      }
      Bitmap icon=getIconBitmap(sample);
      if(icon!=null){
        canvas.drawBitmap(icon,config.iconLeft,listRect.top+iconOffsetY,bitmapPaint);
      }
      // The time text is formatted once per sample and cached on it.
      if(StringUtils.isEmpty(sample.timeText)){
        sample.timeText=itemTimeFormat.format(sample.time);
      }
      canvas.drawText(sample.timeText,listRect.left+config.textLeft,listRect.top+itemTextBaseline,itemTextPaint);
      // The next row starts 20 pixels below this one; with listTop 60 and itemHeight 40, rows
      // begin at 60, 120 and 180.
      listRect.top=listRect.bottom+20;
      listRect.bottom=listRect.top+itemHeight;
    }
  }

  /**
   * Returns the cached icon for the sample's type and decodes and scales it to iconWidth x
   * iconHeight on first request. Returns null for types outside 1 to 8 or when that type's image
   * setting is empty.
   */
  public final Bitmap getIconBitmap(GyroSample sample){
    Bitmap bmp=null;
    switch (sample.type){
      case 1:{
        if(iconBitmap1==null&&!StringUtils.isEmpty(config.iconImage1)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage1));
          iconBitmap1=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap1;
        break;
      }
      case 2:{
        if(iconBitmap2==null&&!StringUtils.isEmpty(config.iconImage2)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage2));
          iconBitmap2=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap2;
        break;
      }
      case 3:{
        if(iconBitmap3==null&&!StringUtils.isEmpty(config.iconImage3)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage3));
          iconBitmap3=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap3;
        break;
      }
      case 4:{
        if(iconBitmap4==null&&!StringUtils.isEmpty(config.iconImage4)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage4));
          iconBitmap4=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap4;
        break;
      }
      case 5:{
        if(iconBitmap5==null&&!StringUtils.isEmpty(config.iconImage5)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage5));
          iconBitmap5=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap5;
        break;
      }
      case 6:{
        if(iconBitmap6==null&&!StringUtils.isEmpty(config.iconImage6)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage6));
          iconBitmap6=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap6;
        break;
      }
      case 7:{
        if(iconBitmap7==null&&!StringUtils.isEmpty(config.iconImage7)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage7));
          iconBitmap7=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap7;
        break;
      }
      case 8:{
        if(iconBitmap8==null&&!StringUtils.isEmpty(config.iconImage8)){
          bmp=BitmapFactory.decodeFile(config.resolveUrl(config.iconImage8));
          iconBitmap8=Bitmap.createScaledBitmap(bmp,config.iconWidth,config.iconHeight,true);
        }
        bmp=iconBitmap8;
        break;
      }
    }
    return bmp;
  }

  @Override public void release() {

  }
}
