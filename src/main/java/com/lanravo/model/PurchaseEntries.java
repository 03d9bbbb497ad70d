/*
 * Carries a ticket-offer purchase request: the offer id, card details, zip, payment info, and two
 * flags saying whether to store the card and whether to charge the stored one. Instances come from
 * Gson, from the Parcel constructor via CREATOR, or from two factories. One factory takes a newly
 * entered card with a combined expiry, and the other only points at stored payment info. The
 * Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PurchaseEntries implements Parcelable {
    @Expose private Integer live_event_ticket_offer;
    @Expose private String card_number;
    @Expose private String security_code;
    @Expose private String exp_month;
    @Expose private String exp_year;
    @Expose private String zip;
    @Expose private String payment_info;
    @Expose private boolean store_payment_info;
    @Expose private boolean use_stored_payment_info;

    /**
     * Unboxes the Integer field, so it throws NullPointerException when the offer was never set,
     * for example after the no-arg constructor.
     */
    public int getLive_event_ticket_offer() {
        return live_event_ticket_offer;
    }

    public Boolean getStore_payment_info() {
        return store_payment_info;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getSecurity_code() {
        return security_code;
    }

    public String getExp_month() {
        return exp_month;
    }

    public String getExp_year() {
        return exp_year;
    }

    public String getZip() {
        return zip;
    }

    public String getPayment_info() {
        return payment_info;
    }

    public boolean isUse_stored_payment_info() {
        return use_stored_payment_info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps the offer nullable across the parcel. The two booleans below go out as
        // single bytes, 1 for true, and are read back with nonzero meaning true.
        dest.writeValue(live_event_ticket_offer);
        dest.writeString(card_number);
        dest.writeString(security_code);
        dest.writeString(exp_month);
        dest.writeString(exp_year);
        dest.writeString(zip);
        dest.writeString(payment_info);
        dest.writeByte((byte) (store_payment_info ? 1 : 0));
        dest.writeByte((byte) (use_stored_payment_info ? 1 : 0));
    }

    protected PurchaseEntries(Parcel in) {
        this.live_event_ticket_offer = (Integer) in.readValue(Integer.class.getClassLoader());
        this.card_number = in.readString();
        this.security_code = in.readString();
        this.exp_month = in.readString();
        this.exp_year = in.readString();
        this.zip = in.readString();
        this.payment_info = in.readString();
        this.store_payment_info = in.readByte() != 0;
        this.use_stored_payment_info = in.readByte() != 0;
    }

    public static final Creator<PurchaseEntries> CREATOR = new Creator<PurchaseEntries>() {
        @Override
        public PurchaseEntries createFromParcel(Parcel in) {
            return new PurchaseEntries(in);
        }

        @Override
        public PurchaseEntries[] newArray(int size) {
            return new PurchaseEntries[size];
        }
    };

    public PurchaseEntries() {

    }

    /**
     * Splits expiry in two. The first two characters become exp_month as text, keeping a leading
     * zero, and the rest is parsed as an int with 2000 added, so a four-character MMYY value
     * yields a four-digit year. An expiry shorter than two characters throws
     * StringIndexOutOfBoundsException, and a non-numeric remainder throws NumberFormatException.
     * payment_info is left null.
     */
    public static PurchaseEntries createPurchaseEntries(int live_event_ticket_offer, String card_number, String security_code, String expiry, String zipCode,
                                                        boolean store_payment_info, boolean use_stored_payment_info) {
        PurchaseEntries purchaseEntries = new PurchaseEntries();
        purchaseEntries.live_event_ticket_offer = live_event_ticket_offer;
        purchaseEntries.card_number = card_number;
        purchaseEntries.exp_month = expiry.substring(0, 2);
        purchaseEntries.exp_year = String.valueOf(Integer.parseInt(expiry.substring(2)) + 2000);
        purchaseEntries.security_code = security_code;
        purchaseEntries.store_payment_info = store_payment_info;
        purchaseEntries.use_stored_payment_info = use_stored_payment_info;
        purchaseEntries.zip = zipCode;
        return purchaseEntries;
    }

    /**
     * Sets only the offer and both flags. The card fields stay null, and writeString and
     * readString carry that null through a parcel unchanged.
     */
    public static PurchaseEntries createCreditDepositUsingStoredInfo(int live_event_ticket_offer) {
        PurchaseEntries purchaseEntries = new PurchaseEntries();
        purchaseEntries.live_event_ticket_offer = live_event_ticket_offer;
        purchaseEntries.store_payment_info = true;
        purchaseEntries.use_stored_payment_info = true;
        return purchaseEntries;
    }
}
