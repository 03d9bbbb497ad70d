/*
 * Base RecyclerView adapter that keeps its items in one list and reports item count and per-item
 * view type from that list. It can write the list into a Bundle and rebuild itself from that
 * Bundle. Subclasses create and bind the view holders.
 */
package com.lanravo.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractStateSavingAdapter<T extends AdapterItem, VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH>{

  /**
   * Bundle key shared by onSaveInstanceState and the Bundle constructor; a restore finds the list
   * only if both use it.
   */
  private static final String CONTENTS = "adapter_contents";

  protected final ArrayList<T> mItems = new ArrayList<>();

  public AbstractStateSavingAdapter() {
  }

  public AbstractStateSavingAdapter(Collection<? extends T> items) {
    mItems.addAll(items);
  }

  public AbstractStateSavingAdapter(Bundle savedState) {
    // Expects a Bundle filled earlier by onSaveInstanceState.
    mItems.addAll(savedState.<T>getParcelableArrayList(CONTENTS));
  }

  /**
   * Only appends to the list and sends no change notification, so the caller must tell the
   * RecyclerView.
   */
  public void addAll(Collection<? extends T> items) {
    mItems.addAll(items);
  }

  public void onSaveInstanceState(Bundle savedState) {
    savedState.putParcelableArrayList(CONTENTS, mItems);
  }

  @Override public int getItemCount() {
    return mItems.size();
  }

  @Override public int getItemViewType(int position) {
    // Each item supplies its own view type, so one list can mix layouts.
    return mItems.get(position).getViewType();
  }

  /**
   * Helper, which only allows wrapping to target parent without attaching.
   */
  public View inflate(ViewGroup parent, @LayoutRes int layout) {
    return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
  }
}
