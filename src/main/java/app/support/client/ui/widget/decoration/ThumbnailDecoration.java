/*
 * Adds horizontal padding only at the two ends of a RecyclerView strip, and finds the last item
 * from the item count given at construction.
 */
package app.support.client.ui.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a horizontal thumbnail strip: the first item gets the edge margin on its left and
 * the last one on its right, so the first and last thumbnails can scroll to the middle.
 */
public class ThumbnailDecoration extends RecyclerView.ItemDecoration {

    private int edgeMargin;
    private final int itemCount;

    public ThumbnailDecoration(int edgeMargin, int itemCount) {
        this.edgeMargin = edgeMargin;
        this.itemCount = itemCount;
    }

    public void setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? edgeMargin : 0;
        // Example: with itemCount 5 and edgeMargin 40, item 0 gets left 40, item 4 gets right 40
        // and items 1 to 3 get none; a single item gets both sides.
        outRect.right = position == itemCount - 1 ? edgeMargin : 0;
    }
}
