/*
 * A single-method callback through which a list asks its owner to load more items.
 */
package com.belvilin.widget.recycler;

public interface OnMoreListener {
    //总数量,剩余项数，最后可见项
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
