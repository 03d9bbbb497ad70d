package com.lanravo.userBalance;

import android.graphics.Color;

import androidx.annotation.ColorRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the user's balance history, ready for display.
 */
public class BalanceItem {

    public final String gameAvatarURL;
    public final String eventType;
    public final String date;
    public final String amount;
    public final String balance;
    /** Currency of the row: "Z", "Cash" or "TicketZ". */
    public final String type;
    public final boolean isTicketz;
    /** Whether the currency logo is shown next to amount and balance. */
    public final boolean zVisible;
    /** Highlight color resource of the row, or Color.TRANSPARENT when it has none. */
    public int color = Color.TRANSPARENT;

    public BalanceItem(String gameIconUrl, String transactionName, Date createdAt, String amount,
                       String total, boolean quantityIsInteger, boolean isTicketzDescription,
                       String amountUnitStr) {
        this.gameAvatarURL = gameIconUrl;
        this.eventType = transactionName;
        this.date = createdAt == null ? ""
                : new SimpleDateFormat("M/d/yy h:mm a", Locale.getDefault()).format(createdAt);
        this.amount = amount;
        this.balance = total;
        this.type = amountUnitStr;
        this.isTicketz = isTicketzDescription;
        this.zVisible = quantityIsInteger;
    }

    public void setGrayBackground(@ColorRes int colorRes) {
        color = colorRes;
    }
}
