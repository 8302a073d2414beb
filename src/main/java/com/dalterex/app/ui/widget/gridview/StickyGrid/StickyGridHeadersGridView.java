/*
 * Turns a GridView into a sectioned grid. setAdapter wraps any SectionHeaderAdapter in
 * SectionWrapper, which builds a flat cell list from the delegate's header ids and maps each cell
 * back to an item or a section. The wrapper is rebuilt whenever the delegate reports a change or
 * the column count changes, because the cell layout depends on both. Header cells draw across the
 * full grid width and filler cells copy their row's height, so a header row looks like one wide
 * row. The item click listener set in the constructor reports only header cells.
 */
package com.dalterex.app.ui.widget.gridview.StickyGrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.kit.core.ui.widget.grid.sticky.SectionHeaderAdapter;

/**
 * GridView that shows a full-width header row above each section of a SectionHeaderAdapter. The
 * given adapter is wrapped: every section starts on a new row with its header cell followed by
 * empty cells, and the last row of a section is padded with empty cells.
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * Called with the header's 0-based order among the sections.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    /**
     * CELL_HEADER and CELL_FILLER also feed getItemViewType, where kind minus one places them
     * after the delegate's view types.
     */
    private static final int CELL_ITEM = 0;
    private static final int CELL_HEADER = 1;
    private static final int CELL_FILLER = 2;

    /**
     * Read by rebuild, pad and filler placement. The count kept here stays positive and defaults
     * to 4.
     */
    private int columns;
    private SectionWrapper wrapper;
    private OnHeaderClickListener headerClickListener;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        int configured = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.numColumns) {
                configured = columns;
            }
        }
        // Falls back to 4 columns when no positive count was found.
        columns = configured > 0 ? configured : 4;
        // Calls super directly, skipping this class's override, because there is no wrapper to
        // rebuild yet.
        super.setNumColumns(columns);
        // The id reported for a header is its section order taken from refs, not the grid
        // position.
        super.setOnItemClickListener((parent, view, position, id) -> {
            if (wrapper != null && headerClickListener != null && wrapper.kinds.get(position) == CELL_HEADER) {
                headerClickListener.onHeaderClick(this, view, wrapper.refs.get(position));
            }
        });
    }

    @Override
    public void setNumColumns(int numColumns) {
        // A non-positive value, such as GridView's auto-fit, still reaches the GridView but keeps
        // the last count for the cell layout.
        if (numColumns > 0) {
            columns = numColumns;
        }
        super.setNumColumns(numColumns);
        // The cell layout depends on columns, so the wrapper rebuilds and notifies the grid.
        if (wrapper != null) {
            wrapper.rebuild();
            wrapper.notifyDataSetChanged();
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a SectionHeaderAdapter gets sections. Any other adapter is shown as it is, and
        // header clicks then never fire because the wrapper is null.
        if (adapter instanceof SectionHeaderAdapter) {
            wrapper = new SectionWrapper((SectionHeaderAdapter) adapter);
            super.setAdapter(wrapper);
        } else {
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    /**
     * Takes a position of the wrapped adapter and scrolls to that item's cell.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        // Item positions differ from cell positions once headers and fillers are inserted. An
        // unknown position scrolls to the first cell.
        super.smoothScrollToPosition(wrapper == null ? position : wrapper.cellOf(position));
    }

    /**
     * Cell layout: kinds holds the cell kind, refs the wrapped position for items and headers'
     * section order for headers (-1 for fillers).
     */
    private final class SectionWrapper extends BaseAdapter {
        final SectionHeaderAdapter delegate;
        final List<Integer> kinds = new ArrayList<>();
        final List<Integer> refs = new ArrayList<>();
        /**
         * For each section in order, holds the wrapped position of its first item; a header cell's
         * ref indexes this list.
         */
        final List<Integer> headerItems = new ArrayList<>();

        SectionWrapper(SectionHeaderAdapter delegate) {
            this.delegate = delegate;
            // Keeps the cell layout in step with the delegate and passes on change or invalidation
            // as received.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                    notifyDataSetInvalidated();
                }
            });
            rebuild();
        }

        /**
         * Example with 3 columns and header ids A, A, A, A, B: the cells are header, filler,
         * filler, items 0 to 3, filler, filler, header, filler, filler, item 4, filler, filler.
         * That is 15 cells, with every header starting at a multiple of 3.
         */
        void rebuild() {
            kinds.clear();
            refs.clear();
            headerItems.clear();
            int count = delegate.getCount();
            // A section starts at index 0 and wherever the header id differs from the previous
            // item's. Equal ids that are not adjacent therefore make separate sections.
            long lastHeader = Long.MIN_VALUE;
            for (int i = 0; i < count; i++) {
                long headerId = delegate.getHeaderId(i);
                if (i == 0 || headerId != lastHeader) {
                    // Completes the previous section's last row so the header begins a new row.
                    pad();
                    add(CELL_HEADER, headerItems.size());
                    headerItems.add(i);
                    for (int c = 1; c < columns; c++) {
                        add(CELL_FILLER, -1);
                    }
                    lastHeader = headerId;
                }
                add(CELL_ITEM, i);
            }
            pad();
        }

        private void pad() {
            // Example: 7 cells with 3 columns get two fillers to reach 9. An empty delegate leaves
            // the list empty.
            while (kinds.size() % columns != 0) {
                add(CELL_FILLER, -1);
            }
        }

        private void add(int kind, int ref) {
            kinds.add(kind);
            refs.add(ref);
        }

        /**
         * Linear search over all cells, returning 0 when no item cell refers to the position.
         */
        int cellOf(int position) {
            for (int i = 0; i < kinds.size(); i++) {
                if (kinds.get(i) == CELL_ITEM && refs.get(i) == position) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getCount() {
            return kinds.size();
        }

        @Override
        public Object getItem(int position) {
            return kinds.get(position) == CELL_ITEM ? delegate.getItem(refs.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the cell position, so ids shift when the layout is rebuilt; header clicks
            // take their id from refs instead.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types: one for header cells and one for filler cells.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int kind = kinds.get(position);
            if (kind == CELL_ITEM) {
                return delegate.getItemViewType(refs.get(position));
            }
            // A header maps to the delegate's type count and a filler to that count plus one, so
            // neither shares a type with the delegate's items.
            return delegate.getViewTypeCount() + kind - 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Fillers cannot be clicked or selected. Headers stay enabled so the click listener
            // sees them.
            return kinds.get(position) != CELL_FILLER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kinds.get(position);
            if (kind == CELL_ITEM) {
                return delegate.getView(refs.get(position), convertView, parent);
            }
            if (kind == CELL_FILLER) {
                FillerCell filler = convertView != null ? (FillerCell) convertView : new FillerCell(getContext());
                // column is the cell's place in its row, which FillerCell uses to find the row's
                // first cell. requestLayout makes a reused filler measure again for its new row.
                filler.column = position % columns;
                filler.requestLayout();
                return filler;
            }
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
            // refs gives the section order, and headerItems turns it into the first item's
            // position passed to getHeaderView.
            int item = headerItems.get(refs.get(position));
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            View header = delegate.getHeaderView(item, old, cell);
            // The cell holds one child. The delegate may hand back the old header view, and only a
            // different view replaces it.
            if (header != old) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
    }

    /**
     * An empty cell as tall as its row. The grid adds a row's cells side by side, first to last, and
     * measures each as it adds it, so the row's first cell (a header or an item) stands column
     * places before the filler; the grid starts the next row below the row's last cell.
     */
    private final class FillerCell extends View {
        int column;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a filler in column 2 at child index 10 measures against child 8. A row
            // start that is not a child, giving an index below 0, yields height 0.
            int first = StickyGridHeadersGridView.this.indexOfChild(this) - column;
            int height = first < 0 ? 0 : StickyGridHeadersGridView.this.getChildAt(first).getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * One grid cell holding a header that is measured and laid out across the grid's full width.
     */
    private final class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The header is measured at the grid's inner width rather than the cell's; before the
            // grid has a width, the cell width is used.
            int fullWidth = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (fullWidth <= 0) {
                fullWidth = cellWidth;
            }
            int height = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.measure(MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
            // The cell reports only its column width, so the grid's column math is unchanged. The
            // header runs past the cell to the right and stays visible because clipping is off in
            // both the cell and the grid.
            setMeasuredDimension(cellWidth, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Laid out at its full measured width from the cell's left edge.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}
