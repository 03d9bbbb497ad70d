/*
 * Shows a list of account-menu entries, each built from a pair of a string resource id and an
 * image resource id, with a themed background and an optional count badge. Badge counts live in a
 * map keyed by the string id. updateBadgeCount only changes that map, so a new count appears the
 * next time the item is bound. Each bind reads the pair and its count, restyles the holder from
 * ThemeStyleManager, and gives the text of five help entries a fixed view id.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This adapter manages the Menu item's state.
 */
public class AccountMenuRecyclerAdapter extends RecyclerView.Adapter<AccountMenuRecyclerAdapter.ViewHolder> {
    private Context context;
    /**
     * Holds the first holder bound at each adapter position; gaps stay null until that position is
     * bound.
     */
    private final ArrayList<ViewHolder> itemViewHolders;
    private List<Pair<Integer, Integer>> itemList;
    /**
     * Keyed by the pair's string resource id, so items that share a string id also share one
     * count.
     */
    private Map<Integer, Integer> badgeCounts;

    public AccountMenuRecyclerAdapter(Context ctx, List<Pair<Integer, Integer>> menuItemList) {
        context = ctx;
        itemList = menuItemList;
        badgeCounts = new HashMap<>();
        // Every listed key starts at 0, so the lookup in onBindViewHolder finds a value for each
        // item in the list.
        for (Pair<Integer, Integer> item : itemList) {
            badgeCounts.put(item.first, 0);
        }
        itemViewHolders = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.account_menu_listitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Grows the list with nulls up to the position, e.g. binding position 3 into an empty list
        // adds four slots. The holder is stored only when that slot is still empty, so later binds
        // keep the first holder.
        if (position >= itemViewHolders.size() || itemViewHolders.get(position) == null) {
            while (itemViewHolders.size() <= position) {
                itemViewHolders.add(null);
            }
            itemViewHolders.set(position, holder);
        }
        Pair<Integer, Integer> item = itemList.get(position);

        LinearLayout itemViewBackground = holder.itemViewBackground;
        LinearLayout btnBackground = holder.btnBackground;
        ImageView itemImage = holder.itemImage;
        FontTextView itemText = holder.itemText;
        FrameLayout itemBadge = holder.itemBadge;
        AutoResizeTextView itemBadgeText = holder.itemBadgeText;
        // The map value is unboxed to int for setItemViewTheme.
        setItemViewTheme(itemViewBackground, btnBackground, itemImage, itemText,
                itemBadge, itemBadgeText, badgeCounts.get(item.first));
        itemImage.setImageResource(item.second);

        itemText.setText(item.first);

        // Only these five help strings give the text view a new id; any other entry keeps whatever
        // id the view already has.
        if(item.first == R.string.skz_help_reset_tutorial) {
            itemText.setId(R.id.RESET_TUTORIALS);
        } else if (item.first == R.string.skz_help_game_tutorial) {
            itemText.setId(R.id.VIEW_GAME_TUTORIAL);
        } else if (item.first == R.string.skz_help_faq) {
            itemText.setId(R.id.FAQS);
        } else if (item.first == R.string.skz_help_contact) {
            itemText.setId(R.id.CONTACT_US);
        } else if (item.first == R.string.skz_help_support_messages) {
            itemText.setId(R.id.SUPPORT_MESSAGES);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Sets the theme styles for this menu item.
     */
    private void setItemViewTheme(LinearLayout itemViewBackground, LinearLayout btnBackground, ImageView itemImage, FontTextView itemText,
                                  FrameLayout itemBadge, AutoResizeTextView itemBadgeText, int itemBadgeCount) {

        int viewBackground = ThemeStyleManager.getViewPrimaryColor();
        int btnTextColor = ThemeStyleManager.getBtnTextColorTwo();
        double opacity = ThemeStyleManager.getOpacityTertiary();
        // Both stops get the same color, so the rounded background is one flat tint of the primary
        // color at the tertiary opacity.
        int gradientStartColor = LanravoStyleManager.applyOpacityToHexColor(viewBackground, opacity);
        int gradientEndColor = LanravoStyleManager.applyOpacityToHexColor(viewBackground, opacity);
        int colorArray[] = {gradientStartColor, gradientEndColor};
        Typeface fontFamily = ThemeStyleManager.getFontSecondary(context);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArray);
        background.setCornerRadius(10.0f);

        itemViewBackground.setBackground(background);
        btnBackground.setBackground(ThemeStyleManager.getBtnGradientTwo());
        itemText.setTypeface(fontFamily);
        itemBadgeText.setTypeface(fontFamily);
        itemText.setTextColor(btnTextColor);
        itemBadgeText.setTextColor(btnTextColor);
        itemImage.setColorFilter(btnTextColor);

        String badgeText = String.valueOf(itemBadgeCount);
        // treat a "null" badge text as zero
        if (badgeText.equals("null")) {
            badgeText = "0";
        }
        // Any count above MenuDrawerFragment.MAX_BADGE_COUNT shows the fixed text 9+ instead of
        // the number.
        itemBadgeText.setText(Integer.valueOf(badgeText) > MenuDrawerFragment.MAX_BADGE_COUNT ? "9+" : badgeText);
        // Holders are recycled, so the badge is hidden first. Without this, a row with a zero
        // count could keep the badge from the item it showed before.
        itemBadge.setVisibility(View.GONE);
        if (itemBadgeCount > 0) {
            itemBadge.setVisibility(View.VISIBLE);
            // let the item text wrap its content so the badge fits beside it
            ViewGroup.LayoutParams layoutParams = itemText.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            itemText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Changes only the stored count; the visible badge changes when the item is bound again.
     */
    protected void updateBadgeCount(int itemKey, int itemBadgeCount) {
        badgeCounts.put(itemKey, itemBadgeCount);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout itemViewBackground;
        final LinearLayout btnBackground;
        final ImageView itemImage;
        final FontTextView itemText;
        final FrameLayout itemBadge;
        final AutoResizeTextView itemBadgeText;

        ViewHolder(View itemView) {
            super(itemView);

            // The inflated root is itself the outer LinearLayout; the other views are found by id
            // inside it.
            itemViewBackground = (LinearLayout) itemView;
            btnBackground = (LinearLayout) itemView.findViewById(R.id.account_item_background_container);
            itemImage = (ImageView) itemView.findViewById(R.id.account_menu_button_image);
            itemText = (FontTextView) itemView.findViewById(R.id.account_menu_button_text);
            itemBadge = (FrameLayout) itemView.findViewById(R.id.account_menu_badge);
            itemBadgeText = (AutoResizeTextView) itemView.findViewById(R.id.account_menu_badge_text);
        }
    }
}
