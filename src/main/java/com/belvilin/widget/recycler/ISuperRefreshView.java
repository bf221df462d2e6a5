/*
 * Contract for a list view that takes an adapter of type T and offers a progress indicator, swipe
 * refresh, a load-more listener with a position threshold, a load-complete flag, refresh colors
 * and an empty view.
 */
package com.belvilin.widget.recycler;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public interface ISuperRefreshView<T> {

    void showProgress();

    void hideProgress();

    void setAdapter(T adapter);

    void setupMoreListener(OnMoreListener moreListener, int maxLastVisiblePosition);

    void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener);

    void setLoadComplete(boolean complete);

    void setRefreshingColorResources(int... colors);

    View getEmptyView();
}
