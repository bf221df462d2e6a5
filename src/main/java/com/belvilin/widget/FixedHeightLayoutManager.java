package com.belvilin.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list manager for a wrap_content RecyclerView (popups, nested lists). Auto-measure
 * (on by default for LinearLayoutManager) lays out the rows while measuring, so the view takes
 * the height of all rows, within whatever limit the parent gives.
 */
public class FixedHeightLayoutManager extends LinearLayoutManager {

    public FixedHeightLayoutManager(Context context) {
        super(context);
    }
}
