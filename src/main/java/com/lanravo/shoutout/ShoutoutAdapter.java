/*
 * Adapts a list of AdapterItem entries, kept and restored by the state-saving base class, into
 * RecyclerView rows. The view type passed to onCreateViewHolder picks the row kind. It is either a
 * shoutout row, inflated from one layout and switched to its collected or uncollected views, or a
 * divider row. onBindViewHolder then hands the item at each position to that holder's bind method.
 */
package com.lanravo.shoutout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.widget.AbstractStateSavingAdapter;
import com.lanravo.widget.AdapterItem;

import java.util.Collection;

public class ShoutoutAdapter extends
        AbstractStateSavingAdapter<AdapterItem, ShoutoutViewHolder> {

    /**
     * No case in onCreateViewHolder matches this value, so it lands in the default branch along
     * with every type other than 5 and 6.
     */
    public static final int DIVIDER = 100;
    public static final int COLLECTED_SHOUTOUT_ITEM_TYPE = 5;
    public static final int UNCOLLECTED_SHOUTOUT_ITEM_TYPE = 6;

    private final LayoutInflater mInflater;
    private final ShoutoutListener mListener;

    /**
     * Builds the adapter from a saved Bundle, leaving item restoration to the superclass.
     */
    public ShoutoutAdapter(Context context, Bundle state, ShoutoutListener listener) {
        super(state);
        mListener = listener;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Builds the adapter from a fresh collection of items.
     */
    public ShoutoutAdapter(Context context, Collection<? extends AdapterItem> items,
                           ShoutoutListener listener) {
        super(items);
        mListener = listener;
        mInflater = LayoutInflater.from(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ShoutoutViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {

        ShoutoutViewHolder vh;
        switch (viewType) {

            // Both shoutout types share one layout; only the set of views made visible differs.
            case COLLECTED_SHOUTOUT_ITEM_TYPE:
                vh = new ShoutoutViewHolder(inflateItem(R.layout.shoutout_item, parent), mListener);
                vh.setCollectedViewsToVisible();
                break;

            case UNCOLLECTED_SHOUTOUT_ITEM_TYPE:
                vh = new ShoutoutViewHolder(inflateItem(R.layout.shoutout_item, parent), mListener);
                vh.setUncollectedViewsToVisible();
                break;

            default:
                vh = ShoutoutDividerItem
                        .getViewHolder(inflateItem(R.layout.leaderboard_divider, parent));
                break;
        }

        return vh;
    }

    // Replace the contents of the subview
    @Override
    public void onBindViewHolder(ShoutoutViewHolder holder, int position) {
        // mItems comes from the superclass and position must be within its bounds; the holder
        // decides how to render whichever item it receives.
        holder.bind(mItems.get(position));
    }

    private View inflateItem(@LayoutRes int layoutId, ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the row take the parent's layout params
        // while RecyclerView does the attaching itself.
        return mInflater.inflate(layoutId, parent, false);
    }

    /**
     * RecyclerView.ViewHolder for each cell in the shoutout list. Every ViewHolder is
     * associated with one data record and therefore they must override
     * {@link #bind(AdapterItem)}
     */
    public abstract static class ShoutoutListViewHolder extends RecyclerView.ViewHolder {

        public ShoutoutListViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AdapterItem item);

    }
}
