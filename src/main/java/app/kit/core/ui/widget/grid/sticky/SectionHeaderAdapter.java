/*
 * Adds section headers to a ListAdapter. getHeaderId groups positions, and getHeaderView draws the
 * header for a position, reusing convertView as getView does.
 */
package app.kit.core.ui.widget.grid.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall into sections. Consecutive items with the same header id form a
 * section, shown under one header built by getHeaderView for the section's first item.
 */
public interface SectionHeaderAdapter extends ListAdapter {

    /**
     * Equal ids at neighbouring positions put those positions in one section.
     */
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
