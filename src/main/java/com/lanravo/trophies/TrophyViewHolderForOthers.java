/*
 * Binds read-only trophy cards for another user: picture, name, description, and a marker group
 * that is visible only for trophies that user has earned. The constructor passes a null listener
 * to the base class, so there are no claim clicks, but the shared title sizes are still loaded.
 * Portrait and landscape holders read the earned flags the adapter stored in each TrophyItem and
 * pass them to the static bind. There are no progress bar or gift views here.
 */
package com.lanravo.trophies;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public abstract class TrophyViewHolderForOthers extends TrophyViewHolder {

  public TrophyViewHolderForOthers(View itemView) {
    super(itemView, null);
  }

  @Override
  public abstract void bind(TrophyItem item);

  public static class CardHolderForOthers {
    private final ImageView image;
    private final ImageView imageOverlay;
    private final FontTextView description;
    private final FontTextView name;
    private final ViewGroup earnedGroup;
    private final View root;

    public CardHolderForOthers(View root) {
      this.root = root;
      image = ViewUtils.byId(root, R.id.skz_trophy_image);
      imageOverlay = ViewUtils.byId(root, R.id.skz_trophy_image_overlay);
      description = ViewUtils.byId(root, R.id.skz_trophy_description);
      name = ViewUtils.byId(root, R.id.skz_trophy_name);
      // Shown only when the viewed user has earned the trophy.
      earnedGroup = ViewUtils.byId(root, R.id.common_trophy_group);
    }
  }

  public static class Portrait extends TrophyViewHolderForOthers {

    private CardHolderForOthers mHolder;
    private Trophy mTrophy;

    public Portrait(View itemView) {
      super(itemView);
      mHolder = new CardHolderForOthers(itemView);
    }

    @Override
    public void bind(TrophyItem item) {
      mTrophy = ((TrophyItem.Portrait) item).trophy;
      boolean isEarned = ((TrophyItem.Portrait) item).isEarned;
      TrophyViewHolderForOthers.bind(mHolder, mTrophy, isEarned);
    }
  }

  public static class Landscape extends TrophyViewHolderForOthers {

    private final CardHolderForOthers mHolderL;
    private final CardHolderForOthers mHolderR;
    private Trophy mTrophyL;
    private Trophy mTrophyR;

    public Landscape(View itemView) {
      super(itemView);

      View left = itemView.findViewById(R.id.skz_trophy_item_left);
      View right = itemView.findViewById(R.id.skz_trophy_item_right);
      mHolderL = new CardHolderForOthers(left);
      mHolderR = new CardHolderForOthers(right);
    }

    @Override
    public void bind(TrophyItem item) {
      mTrophyL = ((TrophyItem.Landscape) item).trophyL;
      mTrophyR = ((TrophyItem.Landscape) item).trophyR;
      boolean isLeftTrophyEarned = ((TrophyItem.Landscape) item).isLeftTrophyEarned;
      boolean isRightTrophyEarned = ((TrophyItem.Landscape) item).isRightTrophyEarned;

      TrophyViewHolderForOthers.bind(mHolderL, mTrophyL, isLeftTrophyEarned);
      if (mTrophyR != null) {
        mHolderR.root.setVisibility(View.VISIBLE);
        TrophyViewHolderForOthers.bind(mHolderR, mTrophyR, isRightTrophyEarned);
      } else {
        // The empty right card of an odd final row keeps its space, and its earned flag is not
        // applied.
        mHolderR.root.setVisibility(View.INVISIBLE);
      }
    }
  }

  public static void bind(CardHolderForOthers holder, Trophy trophy, boolean isEarned) {
    Picasso.get().load(trophy.getPictureUrl()).into(holder.image);
    String name = trophy.getName();
    String description = trophy.getDescription();
    holder.name.setText(name);
    holder.description.setText(description);
    // The overlay is always hidden, and the earned group uses INVISIBLE rather than GONE, so
    // earned and unearned cards keep the same layout.
    holder.imageOverlay.setVisibility(View.GONE);
    if (isEarned){
      holder.earnedGroup.setVisibility(View.VISIBLE);
    } else {
      holder.earnedGroup.setVisibility(View.INVISIBLE);
    }
  }
}
