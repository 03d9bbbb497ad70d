/*
 * Fills one shoutout row from a ShoutoutItem and sends row taps to an optional listener. The
 * constructor looks up the row's views once and registers the click handler. bind then swaps in
 * the current shoutout, and the two visibility methods reveal the extras for collected or
 * uncollected rows.
 */
package com.lanravo.shoutout;

import android.view.View;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.model.Shoutout;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.FontTextView;

/**
 * ViewHolder for a single shoutout cell. Collected shoutouts show the blimp, uncollected
 * ones show the lock, the Z icon and the cost.
 */
public class ShoutoutViewHolder extends ShoutoutAdapter.ShoutoutListViewHolder  {

    private ImageView mBlimp;
    private ImageView mLock;
    private FontTextView mShoutoutText;
    private ImageView mZIcon;
    private FontTextView mShoutoutCost;
    /**
     * Last bound shoutout, null until bind runs; the click handler reads it at tap time, so a
     * recycled row reports the shoutout it currently shows.
     */
    private Shoutout mShoutout;

    public ShoutoutViewHolder(View itemView, ShoutoutListener listener) {
        super(itemView);
        mBlimp = ViewUtils.byId(itemView, R.id.skz_shoutout_blimp);
        mLock = ViewUtils.byId(itemView, R.id.skz_shoutout_lock);
        mShoutoutText = ViewUtils.byId(itemView, R.id.skz_shoutout_text);
        mZIcon = ViewUtils.byId(itemView, R.id.skz_shoutout_z_icon);
        mShoutoutCost = ViewUtils.byId(itemView, R.id.skz_shoutout_cost);

        // With no listener, the row gets no click handler at all.
        if(listener != null) {
            ViewUtils.byId(itemView, R.id.skz_shoutout_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShoutoutClicked(mShoutout);
                }
            });
        }
    }

    @Override
    public void bind(AdapterItem item) {
        ShoutoutItem shoutoutItem = (ShoutoutItem) item;
        mShoutout = shoutoutItem.shoutout;
        mShoutoutText.setText(mShoutout.getText());

        // Price text is set only for unowned shoutouts, matching the cost view that
        // setUncollectedViewsToVisible reveals.
        if (!mShoutout.isOwned()) {
            mShoutoutCost.setText(mShoutout.getPrice().toString());
        }
    }

    public void setCollectedViewsToVisible() {
        mBlimp.setVisibility(View.VISIBLE);
    }

    public void setUncollectedViewsToVisible() {
        mLock.setVisibility(View.VISIBLE);
        mZIcon.setVisibility(View.VISIBLE);
        mShoutoutCost.setVisibility(View.VISIBLE);
    }
}
