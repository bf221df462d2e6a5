/*
 * Base fragment that builds an expandable list with pull-to-refresh and load-more. Subclasses
 * supply the SuperRecyclerView, the expandable adapter and a setup hook. The hook runs first, so
 * the view exists before it is wired. The adapter is wrapped by a
 * RecyclerViewExpandableItemManager, and the view is given that wrapped adapter. Expansion state
 * is saved in onSaveInstanceState and read back when the view is rebuilt. onDestroyView releases
 * the manager and the wrapper and detaches the view.
 */
package com.belvilin.app.core;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.garravex.pad.R;
import com.belvilin.widget.recycler.OnMoreListener;
import com.belvilin.widget.recycler.SuperRecyclerView;

/**
 * The class itself handles refresh and load-more callbacks, so subclasses implement both listener
 * interfaces.
 */
public abstract class BaseSuperExpandableRefreshFragment<T extends AbstractExpandableItemAdapter> extends XSBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    /**
     * Bundle key under which the manager's expansion state is saved and restored.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private SuperRecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    public RecyclerViewExpandableItemManager getRecyclerViewExpandableItemManager() {
        return mRecyclerViewExpandableItemManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        // The subclass hook runs before getRecyclerView, so the subclass can find or inflate its
        // views before they are requested.
        onActivityCreated(activity);
        mRecyclerView = getRecyclerView();
        if (mRecyclerView == null) {
            throw new RuntimeException("RecyclerView could not be null");
        }
        mLayoutManager = getLayoutManager();
        // restore saved expansion state, e.g. after screen rotation
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        // When there is no saved state the manager is created from null, so no earlier expansion
        // state is restored.
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        //get adapter
        T mItemAdapter = getExpandableAdapter();
        // the expandable item manager works only on an adapter with stable ids
        mItemAdapter.setHasStableIds(true);
        // wrap for expanding
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mItemAdapter);
        // The item animator is created here, and change animations are switched off on it before
        // it is attached below.
        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
        // disable change animations
        animator.setSupportsChangeAnimations(false);

        // Setup RecyclerView
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.getRecyclerView().setItemAnimator(animator);
        mRecyclerView.getRecyclerView().setHasFixedSize(false);
        mRecyclerView.setupMoreListener(this, 1);
        mRecyclerView.setRefreshingColorResources(R.color.blue);
        mRecyclerView.setRefreshListener(this);
        // Expanding all groups happens before the manager is attached to the RecyclerView.
        if (needExpandleAll()) {
            mRecyclerViewExpandableItemManager.expandAll();
        }
        // Attaching comes last, after the wrapped adapter, the layout manager and the animator are
        // all in place.
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView.getRecyclerView());
    }

    /**
     * Subclasses return true to open every group when the list is first shown.
     */
    protected boolean needExpandleAll() {
        return false;
    }

    /**
     * Default layout is a vertical linear list; subclasses may override this to supply another
     * layout manager.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // read back in onActivityCreated; the manager is gone once the view is destroyed
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in order: release the manager, then release the wrapper adapter chain,
        // then detach the listener and adapter from the view. Each field is nulled so that a
        // repeat call skips it.
        if (mRecyclerViewExpandableItemManager != null) {
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        if (mRecyclerView != null) {
            mRecyclerView.setRefreshListener(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
            mLayoutManager = null;
        }
        // The superclass teardown runs last, after this class has released its own objects.
        super.onDestroyView();
    }

    public abstract SuperRecyclerView getRecyclerView();

    public abstract T getExpandableAdapter();

    public abstract void onActivityCreated(XSBaseActivity activity);
}
