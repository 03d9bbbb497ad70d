/*
 * Builds a RecyclerView adapter of trophy cards. In portrait it shows one trophy per row; in
 * landscape it pairs trophies two per row, using the orientation read once at construction. One
 * constructor makes the current user's claimable cards, another makes another user's read-only
 * cards with earned flags, and the third rebuilds a current-user adapter from the list written by
 * onSaveInstanceState. That method flattens rows back into a plain list, so restoring re-pairs
 * trophies for the new context's orientation. onCreateViewHolder picks one of four layout and
 * holder pairs from the same two flags.
 */
package com.lanravo.trophies;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AbstractStateSavingAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class TrophyAdapter extends AbstractStateSavingAdapter<TrophyItem, TrophyViewHolder> {

  private boolean isForOtherUser; //to mark this the adapter is for other users or current user

  public interface OnTrophyClickListener {
    void onTrophyClaim(Trophy trophy);
  }

  private final boolean isPortrait;

  @Nullable
  private final OnTrophyClickListener clickListener;

  private static final String TROPHIES = ".trophies";

  /**
   * Restoring always gives a current-user adapter, whichever constructor made the saved one, and
   * reads the list stored under the key onSaveInstanceState writes.
   */
  public TrophyAdapter(Context context, Bundle savedState, @Nullable OnTrophyClickListener listener) {
    this(context, savedState.getParcelableArrayList(TROPHIES).toArray(new Trophy[0]), listener);
  }

  public TrophyAdapter(Context context, Trophy[] trophies, @Nullable OnTrophyClickListener listener) {
    isForOtherUser = false;
    isPortrait = ViewUtils.isPortrait(context);
    clickListener = listener;
    addItems(trophies, null);
  }

  /**
   * earnedIndex holds positions in trophies, not ids; copying them into a set lets addItems test
   * each position cheaply, and duplicates collapse.
   */
  public TrophyAdapter(Context context, Trophy[] trophies, int[] earnedIndex) {
    isForOtherUser = true;
    isPortrait = ViewUtils.isPortrait(context);
    clickListener = null;
    HashSet<Integer> set = new HashSet<>();
    for (int p : earnedIndex){
      set.add(p);
    }
    addItems(trophies, set);
  }
  /**
   * earnedIndex is null for the current user, so the items are built without earned flags.
   */
  private void addItems(Trophy[] trophies, HashSet<Integer> earnedIndex) {
    if (isPortrait) {
      ContraUtils.log(getClass().getSimpleName(), "i", "Portrait Trophy items...");
      for (int i = 0; i < trophies.length; ++i) {
        if (isForOtherUser && earnedIndex != null) {
          mItems.add(new TrophyItem.Portrait(trophies[i], earnedIndex.contains(i)));
        } else {
          mItems.add(new TrophyItem.Portrait(trophies[i]));
        }
      }
    } else {
      ContraUtils.log(getClass().getSimpleName(), "i", "Landscape Trophy items...");
      // Stepping by 2, e.g. 5 trophies give rows (0,1), (2,3), (4,null); with earned positions
      // {1,4} the flags are (false,true), (false,false), (true,false).
      for (int i = 0; i < trophies.length; i+=2) {
        Trophy trophyL = trophies[i];
				Trophy trophyR = null;
        if (i+1 < trophies.length){
          trophyR = trophies[i+1];
        }
        if (isForOtherUser && earnedIndex != null) {
          mItems.add(new TrophyItem.Landscape(trophyL, trophyR, earnedIndex.contains(i), earnedIndex.contains(i + 1)));
        } else {
          mItems.add(new TrophyItem.Landscape(trophyL, trophyR));
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle stateToSave) {
    // The casts hold because every item was built under the same final isPortrait value. A null
    // right trophy is skipped, so the saved list keeps the original length and order.
    ArrayList<Trophy> dataToSave = new ArrayList<>();
    if (isPortrait) {
      for (TrophyItem item : mItems) {
        dataToSave.add(((TrophyItem.Portrait) item).trophy);
      }
    } else {
      for (TrophyItem item : mItems) {
        TrophyItem.Landscape landscapeItem = (TrophyItem.Landscape) item;
        dataToSave.add(landscapeItem.trophyL);
        if (landscapeItem.trophyR != null) {
          dataToSave.add(landscapeItem.trophyR);
        }
      }
    }
    stateToSave.putParcelableArrayList(TROPHIES, dataToSave);
  }

  @NonNull
  @Override
  public TrophyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (isForOtherUser){
      View view = inflate(parent, isPortrait ? R.layout.skz_trophy_item_for_other_user : R.layout.skz_trophy_item_for_other_user_landscape);
      return isPortrait ? new TrophyViewHolderForOthers.Portrait(view) :
              new TrophyViewHolderForOthers.Landscape(view);
    }
    View view = inflate(parent, isPortrait ? R.layout.skz_trophy_item : R.layout.skz_trophy_item_landscape);
    return isPortrait
            ? new TrophyViewHolder.Portrait(view, clickListener)
            : new TrophyViewHolder.Landscape(view, clickListener);
  }

  @Override
  public void onBindViewHolder(TrophyViewHolder holder, int position) {
    holder.bind(mItems.get(position));
  }
}
