/*
 * Binds the current user's trophy cards: picture, name, description, a progress bar and a gift
 * icon whose look depends on the trophy's state string. Portrait holders drive one CardHolder and
 * landscape holders drive two, both through the static bind, which resets each view it changes
 * because holders are recycled. Title length thresholds and sizes are static, are shared by all
 * holders, and are loaded by the constructor, so a holder must exist before bind reads them. A
 * gift click reports the trophy last bound to that card to the optional listener.
 */
package com.lanravo.trophies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public abstract class TrophyViewHolder extends RecyclerView.ViewHolder {

  protected final TrophyAdapter.OnTrophyClickListener mListener;
  /**
   * Shared by all holders and incremented on each bind of an awarded or in-progress card, so
   * content description suffixes keep rising across rebinds rather than matching positions.
   */
  private static int enabledTrophyCount = 0;
  private static int disabledTrophyCount = 0;

  public TrophyViewHolder(View itemView, @Nullable TrophyAdapter.OnTrophyClickListener listener) {
    super(itemView);
    mListener = listener;

    boolean portrait = ViewUtils.isPortrait(itemView);
    // Resources are read on first construction, while the medium threshold is still 0, and again
    // whenever orientation differs from the previous holder's, so the values follow the current
    // orientation's resources.
    if (mMediumLengthTitle == 0 || portrait != mLastViewPortrait) {
      Resources res = itemView.getResources();
      mMediumLengthTitle = res.getInteger(R.integer.skz_trophy_title_length_med);
      mLongLengthTitle = res.getInteger(R.integer.skz_trophy_title_length_long);
      mShortTitleSize = res.getDimension(R.dimen.skz_trophy_title_short);
      mMediumTitleSize = res.getDimension(R.dimen.skz_trophy_title_med);
      mLongTitleSize = res.getDimension(R.dimen.skz_trophy_title_long);
    }

    mLastViewPortrait = portrait;
  }

  public abstract void bind(TrophyItem item);

  public static class CardHolder {
    private final ImageView imageGift;
    private final ImageView image;
    private final ImageView imageOverlay;
    private final FontTextView description;
    private final FontTextView name;
    private final ProgressBar progress;
    private final FontTextView progressLabel;
    private final View root;

    /**
     * Created on the card's first bind and reused by its later binds.
     */
    private AnimatorSet mAnimation;

    public CardHolder(View root) {
      this.root = root;
      image = ViewUtils.byId(root, R.id.skz_trophy_image);
      imageOverlay = ViewUtils.byId(root, R.id.skz_trophy_image_overlay);
      imageGift = ViewUtils.byId(root, R.id.skz_trophy_gift_image);
      description = ViewUtils.byId(root, R.id.skz_trophy_description);
      name = ViewUtils.byId(root, R.id.skz_trophy_name);
      progress = ViewUtils.byId(root, R.id.skz_trophy_progressbar);
      progressLabel = ViewUtils.byId(root, R.id.skz_trophy_progress_label);
    }
  }

  public static class Portrait extends TrophyViewHolder {

    private final CardHolder mHolder;
    private Trophy mTrophy;

    public Portrait(View itemView, @Nullable final TrophyAdapter.OnTrophyClickListener listener) {
      super(itemView, listener);
      mHolder = new CardHolder(itemView);

      // Reads mTrophy at click time, so it reports the trophy bound last; with a null listener the
      // click does nothing.
      mHolder.imageGift.setOnClickListener(v -> {
        if (mListener != null) {
          mListener.onTrophyClaim(mTrophy);
        }
      });
    }

    @Override
    public void bind(TrophyItem item) {
      mTrophy = ((TrophyItem.Portrait) item).trophy;
      TrophyViewHolder.bind(mHolder, mTrophy);
    }
  }

  public static class Landscape extends TrophyViewHolder {

    private final CardHolder mHolderL;
    private final CardHolder mHolderR;
    private Trophy mTrophyL;
    private Trophy mTrophyR;

    public Landscape(View itemView, @Nullable final TrophyAdapter.OnTrophyClickListener listener) {
      super(itemView, listener);

      View left = itemView.findViewById(R.id.skz_trophy_item_left);
      View right = itemView.findViewById(R.id.skz_trophy_item_right);
      mHolderL = new CardHolder(left);
      mHolderR = new CardHolder(right);

      mHolderL.imageGift.setOnClickListener(v -> {
        if (mListener != null) {
          mListener.onTrophyClaim(mTrophyL);
        }
      });
      mHolderR.imageGift.setOnClickListener(v -> {
        // The right card is empty on the last row when the trophy count is odd, so its click is
        // dropped while mTrophyR is null.
        if (mListener != null && mTrophyR != null) {
          mListener.onTrophyClaim(mTrophyR);
        }
      });
    }

    @Override
    public void bind(TrophyItem item) {
      mTrophyL = ((TrophyItem.Landscape) item).trophyL;
      mTrophyR = ((TrophyItem.Landscape) item).trophyR;

      TrophyViewHolder.bind(mHolderL, mTrophyL);
      if (mTrophyR != null) {
        mHolderR.root.setVisibility(View.VISIBLE);
        TrophyViewHolder.bind(mHolderR, mTrophyR);
      } else {
        // INVISIBLE rather than GONE keeps the right card's space in the row.
        mHolderR.root.setVisibility(View.INVISIBLE);
      }
    }
  }

  public static void bind(CardHolder holder, Trophy trophy) {
    Picasso.get().load(trophy.getPictureUrl()).into(holder.image);

    String name = trophy.getName();
    String description = trophy.getDescription();
    // The longest matching threshold wins: a name longer than the long threshold gets the long
    // size, one longer only than the medium threshold gets the medium size, and any other name
    // gets the short size; the chosen value is logged with the name and description.
    float size = mShortTitleSize;
    if (name.length() > mLongLengthTitle) {
      size = mLongTitleSize;
    } else if (name.length() > mMediumLengthTitle) {
      size = mMediumTitleSize;
    }

    holder.name.setText(name);
    ContraUtils.log(TrophyViewHolder.class.getSimpleName(), "d", String.format("length=%d, textSize=%.1f, name='%s'", name.length(), size, name));
    holder.description.setText(description);
    ContraUtils.log(TrophyViewHolder.class.getSimpleName(), "d", String.format("length=%d, textSize=%.1f, description='%s'", description.length(), size, description));

    // E.g. progress 3 of goal 4 gives 0.75 and a bar value of 75; truncation makes 2 of 3 show 66.
    // A goal of 0 gives NaN or infinity, which the int cast turns into 0 for zero progress or
    // Integer.MAX_VALUE for positive progress.
    float percentage = (float) trophy.getProgress() / (float) trophy.getGoal();
    holder.progress.setProgress((int) (percentage * 100));

    // A recycled card may still be pulsing from an earlier awarded trophy; cancel stops it, and
    // the scale is reset because cancelling leaves the gift at its mid-animation size.
    if (holder.mAnimation != null) {
      holder.mAnimation.cancel();
      holder.imageGift.setScaleX(1);
      holder.imageGift.setScaleY(1);
    } else {
      holder.mAnimation = new AnimatorSet();
    }

    // Overlay and gift visibility are reset before the state branch, since each branch changes
    // only what it needs.
    holder.imageOverlay.setVisibility(View.GONE);
    holder.imageGift.setVisibility(View.VISIBLE);
    // Matching ignores case, and any state other than AWARDED or CLAIMED falls to the in-progress
    // branch.
    if (trophy.getState().equalsIgnoreCase("AWARDED")) {
      holder.progressLabel.setText(R.string.skz_trophies_claim_prize);
      ObjectAnimator animatorX, animatorY;
      Picasso.get().load(R.drawable.skz_trophy_gift_enable).into(holder.imageGift);
      holder.imageGift.setContentDescription(holder.imageGift.getContext().getString(R.string.trophy_image_cell_enabled) + (enabledTrophyCount++) );
      // Each axis scales to 1.1 and back without end, 500 ms each way, so the pulse lasts until
      // the next bind cancels it.
      animatorX = ObjectAnimator.ofFloat(holder.imageGift, "scaleX", 1.1f);
      animatorX.setRepeatCount(ObjectAnimator.INFINITE);
      animatorX.setRepeatMode(ObjectAnimator.REVERSE);
      animatorY = ObjectAnimator.ofFloat(holder.imageGift, "scaleY", 1.1f);
      animatorY.setRepeatCount(ObjectAnimator.INFINITE);
      animatorY.setRepeatMode(ObjectAnimator.REVERSE);

      holder.mAnimation.playTogether(
          animatorX,
          animatorY
      );

      holder.mAnimation.setDuration(500);
      holder.mAnimation.start();

    } else if (trophy.getState().equalsIgnoreCase("CLAIMED")) {
      Picasso.get().load(R.drawable.skz_trophy_gift_disable).into(holder.imageGift);
      // The gift image is still loaded but made INVISIBLE, so it keeps its space while there is
      // nothing to claim.
      holder.imageGift.setVisibility(View.INVISIBLE);
      holder.progressLabel.setText(R.string.skz_trophies_completed_progress);
    } else {
      Picasso.get().load(R.drawable.skz_trophy_gift_disable).into(holder.imageGift);
      holder.imageGift.setContentDescription(holder.imageGift.getContext().getString(R.string.trophy_image_cell_disabled) + (disabledTrophyCount++) );
      // E.g. progress 3 and goal 5 show "3/5", and the overlay is shown over the picture.
      holder.progressLabel.setText(trophy.getProgress().toString() + "/" + trophy.getGoal().toString());
      holder.imageOverlay.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Static so that all holders share the values the constructor loads once per orientation.
   */
  private static float mShortTitleSize;
  private static float mMediumTitleSize;
  private static float mLongTitleSize;

  private static int mMediumLengthTitle;
  private static int mLongLengthTitle;

  /**
   * Orientation of the last constructed holder, which the constructor compares against to decide
   * when to reload.
   */
  private static boolean mLastViewPortrait;

}
