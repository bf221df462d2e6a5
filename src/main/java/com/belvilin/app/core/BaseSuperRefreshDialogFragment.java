/*
 * Base dialog fragment that connects a subclass-supplied ISuperRefreshView and adapter, using this
 * fragment as both the refresh listener and the load-more listener. The subclass hook runs first,
 * then the view and adapter are fetched and linked, and a layout manager is applied if the view
 * needs one. onDestroyView first calls onDeriveDestroy, then detaches and clears everything, and
 * finally requests garbage collection.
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

public abstract class BaseSuperRefreshDialogFragment<T> extends XSDialogFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private ISuperRefreshView<T> iSuperRefreshView;
    private RecyclerView.LayoutManager mLayoutManager;
    private T mAdapter;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        // The subclass hook receives the saved state and runs before getRefreshView, so its views
        // already exist when the view is requested.
        onActivityCreated(savedInstanceState, activity);
        iSuperRefreshView = getRefreshView();
        if (iSuperRefreshView == null) {
            throw new RuntimeException("RecyclerView could not be null");
        }
        mLayoutManager = getLayoutManager();
        mAdapter = getAdapter();
        iSuperRefreshView.setAdapter(mAdapter);
        iSuperRefreshView.setRefreshListener(this);
        // A layout manager is set only on a SuperRecyclerView whose inner RecyclerView has none.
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
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void onDestroyView() {
        // Runs before the fields are cleared, so a subclass override can still reach the view and
        // the adapter.
        onDeriveDestroy();
        if (iSuperRefreshView != null) {
            iSuperRefreshView.setRefreshListener(null);
            iSuperRefreshView.setAdapter(null);
            iSuperRefreshView = null;
            mLayoutManager = null;
        }
        mAdapter = null;
        super.onDestroyView();
        // Only asks the runtime to collect garbage; the runtime may ignore the request.
        System.gc();
    }

    /**
     * Empty by default; subclasses override it to release their own resources while the view is
     * still attached.
     */
    protected void onDeriveDestroy() {

    }

    public abstract void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity);

    public abstract ISuperRefreshView<T> getRefreshView();

    public abstract T getAdapter();

}
