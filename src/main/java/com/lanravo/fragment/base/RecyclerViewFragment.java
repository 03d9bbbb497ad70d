package com.lanravo.fragment.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AbstractStateSavingAdapter;

/**
 * Base for fragments built around one RecyclerView. A state-saving adapter writes its items
 * into the saved state, so subclasses can rebuild it from that bundle.
 */
public abstract class RecyclerViewFragment extends Fragment {

    private RecyclerView mRecyclerView;

    public String getTitle() {
        return null;
    }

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

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void swapAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.swapAdapter(adapter, false);
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView == null ? null : mRecyclerView.getAdapter();
    }

    public <T extends View> T byId(View parent, @IdRes int id) {
        return ViewUtils.byId(parent, id);
    }

    public <T extends View> T byIdWithClick(View parent, @IdRes int id, View.OnClickListener listener) {
        return ViewUtils.byIdWithClick(parent, id, listener);
    }

    public void showProgressModal() {
        ProgressModalDialog.show(getFragmentManager());
    }

    public void hideProgressModal() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }
}
