/*
 * Holds the fragment's RecyclerView and forwards adapter calls to it. The subclass sets the view
 * with setRecyclerView once its view exists, and the reference is dropped in onDestroyView. On
 * save, a state-saving adapter also writes its state into the outgoing bundle.
 */
package com.lanravo.fragment.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.widget.AbstractStateSavingAdapter;

/**
 * Base for fragments built around one RecyclerView. A state-saving adapter writes its items
 * into the saved state, so subclasses can rebuild it from that bundle.
 */
public abstract class RecyclerViewFragment extends BaseHomeFragment {

    private RecyclerView mRecyclerView;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getAdapter() instanceof AbstractStateSavingAdapter) {
            ((AbstractStateSavingAdapter) getAdapter()).onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * setAdapter and swapAdapter need setRecyclerView to have run first. Between onDestroyView and
     * the next setRecyclerView they throw a NullPointerException, unlike getAdapter, which returns
     * null.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void swapAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.swapAdapter(adapter, false);
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView == null ? null : mRecyclerView.getAdapter();
    }
}
