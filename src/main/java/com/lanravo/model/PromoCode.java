/*
 * Holds a promo code's type, use count, code text, cash and z amounts, and validity and deposit
 * flags. Gson fills it through the @Expose fields, or createFromReadableMap builds it from a React
 * Native ReadableMap, and it moves between Android components as a Parcelable. The Parcel
 * constructor reads fields back in the order writeToParcel writes them, so the two must change
 * together.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;

public class PromoCode implements Parcelable {

    /**
     * The platform rebuilds instances through this lookup point, which delegates to the private
     * Parcel constructor.
     */
    public static final Creator<PromoCode> CREATOR = new Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel in) {
            return new PromoCode(in);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };

    @Expose private String type;
    @Expose private Integer uses;
    @Expose private String code;
    @Expose private Double cashAmount;
    @Expose private Integer zAmount;
    @Expose private Boolean valid;
    @Expose private Boolean depositRequired;

    public String getType() {
        return type;
    }

    /**
     * The literal sits on the left of the comparison, so a null type gives false instead of
     * throwing.
     */
    public Boolean isPercent() {
        return "PERCENT".equalsIgnoreCase(getType());
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the same value as getCashAmount. Unboxing means a null cashAmount throws
     * NullPointerException, and getZAmount, isValid and isDepositRequired do the same for their
     * fields.
     */
    public double getAmount() {
        return cashAmount;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public int getZAmount() {
        return zAmount;
    }

    public Integer getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isDepositRequired() {
        return depositRequired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // writeValue tags each boxed value with its type, so nulls survive the round trip, which
        // writeInt or writeDouble would not allow.
        dest.writeValue(uses);
        dest.writeString(code);
        dest.writeValue(cashAmount);
        dest.writeValue(zAmount);
        dest.writeValue(valid);
        dest.writeValue(depositRequired);
    }

    public PromoCode() {
    }

    private PromoCode(Parcel in) {
        type = in.readString();
        uses = (Integer) in.readValue(Integer.class.getClassLoader());
        code = in.readString();
        cashAmount = (Double) in.readValue(Double.class.getClassLoader());
        zAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        valid = (Boolean) in.readValue(Boolean.class.getClassLoader());
        depositRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Reads snake_case keys from the bridge map, and uses is not among them, so getUses returns
     * null for codes built here.
     */
    private PromoCode(ReadableMap readableMap) {
        this.type = readableMap.getString("type");
        this.depositRequired = readableMap.getBoolean("deposit_required");
        this.code = readableMap.getString("code");
        this.cashAmount = readableMap.getDouble("cash_amount");
        this.zAmount = readableMap.getInt("z_amount");
        this.valid = readableMap.getBoolean("valid");
    }

    /**
     * A null map returns null, so callers can pass an absent bridge argument straight through.
     */
    @Nullable
    public static PromoCode createFromReadableMap(@Nullable ReadableMap map) {
        if (map == null) return null;
        return new PromoCode(map);
    }

}
