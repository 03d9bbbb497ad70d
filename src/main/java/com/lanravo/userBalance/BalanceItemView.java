/*
 * A list row that shows one balance entry: a game avatar loaded by Picasso, texts for the event,
 * date, amount and running balance, and two small currency logos. The view builds its own children
 * in the constructor and caches them by id. setBalanceItem then rewrites the row's contents from
 * an entry, so a recycled row can be reused for another entry.
 */
package com.lanravo.userBalance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public class BalanceItemView extends LinearLayout {
    
    private LinearLayout lLayout;
    private ImageView gameAvatarImageView;
    private TextView eventTextView, dateTextView;
    private FontTextView amountTextView, balanceTextView;
    
    private ImageView zLogoAmountImageView, zLogoBalanceImageView;
    
    /**
     * Inflates the row's outer layout without attaching it, so the list can add it itself; the
     * cast holds only if that layout's root element is this class.
     */
    public static BalanceItemView inflate(ViewGroup parent) {
        return (BalanceItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_item_view, parent, false);
    }
    
    public BalanceItemView(Context context) {
        this(context, null);
    }
    
    public BalanceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * All constructor paths end here, and the children are inflated into this view before
     * setupChildren looks them up, since findViewById would otherwise find nothing.
     */
    public BalanceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.balance_item_view_children, this, true);
        setupChildren();
    }
    
    private void setupChildren() {
        gameAvatarImageView = findViewById(R.id.balanceItemGameAvatar);
        zLogoAmountImageView = findViewById(R.id.z_logo_amount);
        zLogoBalanceImageView = findViewById(R.id.z_logo_balance);
        eventTextView = findViewById(R.id.balanceItemEventLabel);
        dateTextView = findViewById(R.id.balanceItemDateLabel);
        amountTextView = findViewById(R.id.balanceItemAmountLabel);
        balanceTextView = findViewById(R.id.balanceItemBalanceLabel);
        lLayout = findViewById(R.id.balanceItemLayout);
    }
    
    public void setBalanceItem(BalanceItem item) {
        Picasso.get().load(item.gameAvatarURL).fit().into(gameAvatarImageView);
        eventTextView.setText(item.eventType);
        dateTextView.setText(item.date);
        amountTextView.setText(item.amount);
        balanceTextView.setText(item.balance);
        // The amount and balance texts share one gradient chosen by the entry's type string; for a
        // type other than the three listed, both gradient calls are skipped.
        switch (item.type) {
            case "Z":
                amountTextView.setGradient(R.array.z_gradient_colors);
                balanceTextView.setGradient(R.array.z_gradient_colors);
                break;
            case "Cash":
                amountTextView.setGradient(R.array.cash_gradient_colors);
                balanceTextView.setGradient(R.array.cash_gradient_colors);
                break;
            case "TicketZ":
                amountTextView.setGradient(R.array.ticketz_gradient_colors);
                balanceTextView.setGradient(R.array.ticketz_gradient_colors);
                break;
        }


        // isTicketz picks which logo image is shown, while zVisible below decides on its own
        // whether both logos are shown at all.
        if (item.isTicketz) {
            //set backgroundImage to Ticketz logo
            zLogoAmountImageView.setBackgroundResource(R.drawable.ticketz_plow);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ticketz_plow);

        } else {
            zLogoAmountImageView.setBackgroundResource(R.drawable.ic_z_med);
            zLogoBalanceImageView.setBackgroundResource(R.drawable.ic_z_med);
        }

        if (!item.zVisible) {
            zLogoAmountImageView.setVisibility(GONE);
            zLogoBalanceImageView.setVisibility(GONE);
        } else {
            zLogoAmountImageView.setVisibility(VISIBLE);
            zLogoBalanceImageView.setVisibility(VISIBLE);
        }
    }
}
