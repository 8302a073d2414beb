/*
 * An item decoration that adds edgeOffset before the first item and after the last one, and
 * nothing elsewhere. itemCount is kept by the caller and is not read from the adapter.
 */
package lib.core.app.ui.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pads the first and last items of a horizontal strip by edgeOffset, so either end can scroll to
 * the centre.
 */
public class CenterItemDecoration extends RecyclerView.ItemDecoration {

    public int edgeOffset;
    /**
     * This value must track the adapter's size through setItemCount, or the trailing pad lands on
     * the wrong item.
     */
    public int itemCount;

    public CenterItemDecoration(int edgeOffset, int itemCount) {
        this.edgeOffset = edgeOffset;
        this.itemCount = itemCount;
    }

    public void setEdgeOffset(int edgeOffset) {
        // The new value is used when item offsets are next computed, which happens on the list's
        // next layout.
        this.edgeOffset = edgeOffset;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With a single item, position 0 is both first and last, so it gets both pads.
        outRect.left = position == 0 ? edgeOffset : 0;
        outRect.right = position == itemCount - 1 ? edgeOffset : 0;
    }
}
