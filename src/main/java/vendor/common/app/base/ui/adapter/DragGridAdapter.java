/*
 * Widens ListAdapter with the calls a drag-to-reorder grid makes during one drag: a per-position
 * check before the drag starts, start and end notices for the moving view, hit testing at a point
 * and the swap that commits a move.
 */
package vendor.common.app.base.ui.adapter;

import android.view.View;
import android.widget.ListAdapter;

/**
 * Adapter of a grid whose items can be dragged to new places (VGridView): says which items may
 * move, is told when a drag starts and ends, finds the item under a point and swaps two items.
 */
public interface DragGridAdapter extends ListAdapter {

    boolean isDraggable(int position);

    void onDragStart(View view);

    void onDragEnd(View view);

    /** The item view under the point (grid coordinates), or null. */
    View findViewAt(int x, int y);

    /** Moves the dragged item to the place of target. */
    void swapViews(View target, View dragged);
}
