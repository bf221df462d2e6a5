package com.belvilin.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid manager for a wrap_content RecyclerView nested in a scrolling parent (the home list header).
 * Auto-measure (on by default) lays out all rows while measuring under an unbounded height, so the
 * view takes the full height of the grid.
 */
public class FixedHeightGridLayoutManager extends GridLayoutManager {

    public FixedHeightGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
