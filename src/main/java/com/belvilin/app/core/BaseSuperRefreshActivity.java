/*
 * Base activity that wires an ISuperRefreshView to a subclass-supplied adapter, with this activity
 * acting as both the refresh listener and the load-more listener. The subclass's onCreate(View)
 * runs first. The view and adapter are then fetched and connected, and the layout manager is
 * applied. onDestroy detaches the listener and adapter and clears the fields.
 */
package com.belvilin.app.core;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.OnMoreListener;
import com.belvilin.widget.recycler.SuperRecyclerView;

public abstract class BaseSuperRefreshActivity<T> extends XSBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private ISuperRefreshView<T> iSuperRefreshView;
    private RecyclerView.LayoutManager mLayoutManager;
    private T mAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState, View rootView) {
        onCreate(rootView);
        iSuperRefreshView = getRefreshView();
        if (iSuperRefreshView == null) {
            throw new RuntimeException("RecyclerView could not be null");
        }
        mLayoutManager = getLayoutManager();
        mAdapter = getAdapter();
        iSuperRefreshView.setAdapter(mAdapter);
        iSuperRefreshView.setRefreshListener(this);
        // The layout manager is applied only to a SuperRecyclerView that has none yet, so a
        // manager set by the layout or by the subclass is kept.
        if (iSuperRefreshView instanceof SuperRecyclerView) {
            SuperRecyclerView superRecyclerView = (SuperRecyclerView) iSuperRefreshView;
            if (superRecyclerView.getRecyclerView().getLayoutManager() == null) {
                superRecyclerView.setLayoutManager(mLayoutManager);
            }

        }
        iSuperRefreshView.setRefreshingColorResources(R.color.blue);
        iSuperRefreshView.setupMoreListener(this, 1);
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void onDestroy() {
        // The view is given a null listener and a null adapter before the reference is dropped.
        if (iSuperRefreshView != null) {
            iSuperRefreshView.setRefreshListener(null);
            iSuperRefreshView.setAdapter(null);
            iSuperRefreshView = null;
            mLayoutManager = null;
        }
        mAdapter = null;
        super.onDestroy();
    }

    public abstract void onCreate(View rootView);

    public abstract ISuperRefreshView<T> getRefreshView();

    public abstract T getAdapter();
}
