/*
 * Base fragment with the same wiring as the dialog variant, built for an ordinary fragment. The
 * final onActivityCreated runs the subclass hook first, then requires a non-null refresh view,
 * attaches the adapter and this fragment as the refresh and load-more listener, and supplies a
 * layout manager when the view has none. onDestroyView runs onDeriveDestroy, unhooks the view,
 * clears the fields and then calls the superclass.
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

public abstract class BaseSuperRefreshFragment<T> extends XSBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private ISuperRefreshView<T> iSuperRefreshView;
    private RecyclerView.LayoutManager mLayoutManager;
    private T mAdapter;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        onActivityCreated(savedInstanceState, activity);
        iSuperRefreshView = getRefreshView();
        // A null refresh view stops setup with an exception before any listener or adapter is
        // attached.
        if (iSuperRefreshView == null) {
            throw new RuntimeException("RecyclerView could not be null");
        }
        mLayoutManager = getLayoutManager();
        mAdapter = getAdapter();
        iSuperRefreshView.setAdapter(mAdapter);
        iSuperRefreshView.setRefreshListener(this);
        if (iSuperRefreshView instanceof SuperRecyclerView) {
            SuperRecyclerView superRecyclerView = (SuperRecyclerView) iSuperRefreshView;
            // A layout manager that is already present, for example one set from XML, is left in
            // place.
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
        // The subclass cleanup hook runs while the view and adapter are still set.
        onDeriveDestroy();
        if (iSuperRefreshView != null) {
            iSuperRefreshView.setRefreshListener(null);
            iSuperRefreshView.setAdapter(null);
            iSuperRefreshView = null;
            mLayoutManager = null;
        }
        mAdapter = null;
        super.onDestroyView();
        System.gc();
    }

    protected void onDeriveDestroy() {

    }

    public abstract void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity);

    public abstract ISuperRefreshView<T> getRefreshView();

    public abstract T getAdapter();

}
