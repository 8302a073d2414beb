/*
 * A grid view that lets the user reorder items by dragging. A long press on a draggable item shows
 * a floating popup holding a bitmap copy of that item. Touch moves then move the popup with the
 * finger and ask the adapter to swap the dragged view with the view under the finger. Lifting the
 * finger ends the drag after a short delay. The dragging flag, dragView and touchPosition are
 * shared between the long-click and touch callbacks. Dragging can only start after
 * setAdapter(DragGridAdapter, boolean) has turned it on.
 */
package com.dalterex.app.ui.widget.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import app.util.WeakHandler;
import vendor.common.app.base.ui.adapter.DragGridAdapter;

import java.lang.reflect.Field;

public class VGridView extends GridView implements View.OnTouchListener, AdapterView.OnItemLongClickListener
{
    public DragGridAdapter dragAdapter;
    
    public WeakHandler<VGridView> handler;
    
    public View dragView;
    
    public PopupWindow dragPopup;
    
    public boolean dragging;
    
    /**
     * Static offsets added to the raw touch point to place the popup; being static, they apply to
     * every instance.
     */
    public static int offsetX = -160;
    
    public static int offsetY = -50;
    
    public OnItemLongClickListener longClickListener;
    
    /**
     * Last raw screen coordinates seen by onTouch; showDragPopup reads them to place the popup
     * where the finger was when the long press fired.
     */
    public int[] touchPosition;
    
    public boolean dragEnabled;
    
    public VGridView(Context context, AttributeSet attrs)
    {
        
        super(context, attrs);
        
        handler = new WeakHandler<VGridView>(this){};
        dragging = false;
        touchPosition = new int[2];
        dragEnabled = false;
        // These call super because the overridden setOnItemLongClickListener only stores the
        // listener and would not register this view.
        super.setOnTouchListener(this);
        super.setOnItemLongClickListener(this);
        
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        
        // The adapter is only consulted when dragEnabled is true, which can only happen after
        // dragAdapter has been set.
        if(dragEnabled && !dragging && dragAdapter.isDraggable(position))
        {
            dragView = view;
            dragging = true;
            showDragPopup(view);
            dragAdapter.onDragStart(dragView);
        }
        
        if(longClickListener != null)
            longClickListener.onItemLongClick(parent, view, position, id);
        
        // Always consumes the long click, whatever the stored listener returns.
        return true;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Coordinates are recorded for every event, even when no drag is running.
        touchPosition[0] = (int)event.getRawX();
        touchPosition[1] = (int)event.getRawY();
        
        if(dragging)
        {
            //跟手拖动
            if(MotionEvent.ACTION_MOVE == event.getAction())
            {
                View temp = dragAdapter.findViewAt(touchPosition[0], touchPosition[1]);
                // After a swap, dragView points at the view under the finger, so the next swap
                // starts from the new cell.
                if(temp != null && !dragView.equals(temp))
                {
                    dragAdapter.swapViews(temp, dragView);
                    dragView = temp;
                }
                // Width and height of -1 tell PopupWindow to keep its current size and only move
                // it.
                dragPopup.update(touchPosition[0] + offsetX, touchPosition[1] + offsetY, -1, -1);
            }
            else if((MotionEvent.ACTION_UP == event.getAction()))
            {
                // The reset waits 210 ms, and dragging stays true meanwhile, so onTouchEvent keeps
                // swallowing events until the popup is dismissed.
                handler.postDelayed(new Runnable()
                {
                    
                    @Override
                    public void run()
                        
                    {
                        
                        dragging = false;
                        dragAdapter.onDragEnd(dragView);
                        dragPopup.dismiss();
                    }
                }, 210);
            }
            
        }
        // Returns false so the event still reaches onTouchEvent.
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
        
    {
        // While dragging, events are consumed here so the grid neither scrolls nor clicks.
        if(!dragging)
        {
            return super.onTouchEvent(ev);
        }
        else
        {
            return dragging;
        }
        
    }
    
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener)
        
    {
        // The listener is called from onItemLongClick after any drag handling.
        longClickListener = listener;
        
    }
    
    @Override
    public void setAdapter(ListAdapter adapter)
        
    {
        
        super.setAdapter(adapter);
        
    }
    
    public void setAdapter(DragGridAdapter adapter, boolean enabled)
        
    {
        // Installs the adapter on the grid and keeps the typed reference needed for drag
        // callbacks.
        setAdapter(adapter);
        dragAdapter = adapter;
        dragEnabled = enabled;
    }
    
    public final void showDragPopup(View view)
        
    {
        
        // The popup width is the mean of the column width and the item width: a 200 px column and
        // a 180 px item give 190.
        int viewWidth = (getGridViewWidth() + view.getWidth()) / 2;
        
        int viewHeight = (getGridViewWidth() + view.getHeight()) / 2;
        
        // The cached bitmap is copied before the cache is destroyed, so the popup image outlives
        // it.
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache(true);
        
        Bitmap bmp = Bitmap.createBitmap(cacheBmp);
        
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        
        ImageView imageView = new ImageView(getContext());
        
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(Bitmap.createBitmap(bmp));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        dragPopup = new PopupWindow(imageView, viewWidth, viewHeight);
        
        //使PopupWindow不获得焦点
        dragPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A popup that takes neither focus nor touches leaves the touch stream with the grid.
        dragPopup.setFocusable(false);
        dragPopup.setTouchable(false);
        dragPopup.setOutsideTouchable(false);
        
        dragPopup.showAtLocation(VGridView.this, Gravity.NO_GRAVITY, touchPosition[0] + offsetX, touchPosition[1] + offsetY);
        dragPopup.update();
        
    }
    
    private int getGridViewWidth()
    {
        // API 16 and later expose the column width directly; older levels read GridView's private
        // field by reflection, and any failure is rethrown unchecked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return getColumnWidth();
        }
        // 16以前可以通过反射获取
        Integer width;
        try
        {
            Field mColumnWidth = GridView.class.getDeclaredField("mColumnWidth");
            mColumnWidth.setAccessible(true);
            width = (Integer)mColumnWidth.get(this);
            mColumnWidth.setAccessible(false);
            return width;
        }
        catch(NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch(IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
    
}
