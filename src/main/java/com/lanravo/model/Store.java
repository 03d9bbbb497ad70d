/*
 * Models a player's store state: winnings, a timed free-Z grant, offers, incentives, payment
 * types, a stored card, withdrawal fees and PayPal credentials. Gson fills the @Expose fields from
 * JSON keys that match the snake_case field names, and every nested type is Parcelable so the
 * whole store can pass between Android components. writeToParcel writes the fields in a fixed
 * order and the private Parcel constructor reads them back in that order, handing nested values to
 * each nested type's CREATOR, so adding or reordering a field means changing both sides together.
 * PayPal also builds and caches the SDK configuration and service Intent from its credentials.
 */
package com.lanravo.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Parcelable} object that represents a player store instance.
 *
 */
public class Store implements Parcelable {

    @Expose
    private int total_winnings;

    @Expose
    private boolean free_z_available;

    @Expose
    private int free_z_amount;

    /**
     * getFreeZProgress divides seconds_to_free_z by this value, so the ratio only makes sense when
     * both use the same unit.
     */
    @Expose
    private int free_z_cooldown;

    @Expose
    private int seconds_to_free_z;

    @Expose
    private boolean account_upgrade_required;

    /**
     * These lists are created at declaration, so the Parcel constructor has lists for
     * readTypedList to fill, and the getters return an empty list when the JSON omits the key.
     */
    @Expose
    private List<Offer> offers = new ArrayList<>();

    @Expose
    private List<Incentive> incentives = new ArrayList<>();

    @Expose
    private String[] payment_types;

    /**
     * Raw card details, read through getStoredCard, which hides a card that lacks a field.
     */
    @Expose
    private StoredCard stored_card;

    @Expose
    private float withdrawal_fee;

    @Expose
    private float withdrawal_fee_threshold;

    @Expose
    private PayPal paypal;

    /**
     * Purchase offer with an id, an amount and a bonus, built by Gson, from a Parcel, or from a
     * React Native ReadableMap through createFromReadableMap.
     */
    public static class Offer implements Parcelable {

        @Expose
        private String id;

        @Expose
        private float amount;

        @Expose
        private float bonus;

        public String getId() {
            return id;
        }

        public float getAmount() {
            return amount;
        }

        public float getBonus() {
            return bonus;
        }

        public Offer() {
        }

        /**
         * Reads id, amount and bonus in the order writeToParcel writes them.
         */
        private Offer(Parcel in) {
            id = in.readString();
            amount = in.readFloat();
            bonus = in.readFloat();
        }

        public static final Creator<Store.Offer> CREATOR = new Store.Offer.Creator() {
            public Store.Offer createFromParcel(Parcel in) {
                return new Store.Offer(in);
            }

            public Store.Offer[] newArray(int size) {
                return new Store.Offer[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeFloat(amount);
            dest.writeFloat(bonus);
        }

        @NonNull
        @Override
        public String toString() {
            // Prints both numbers with no decimals, so amount 10 and bonus 2 give "$10+ 2".
            // Fractions are rounded, not cut, so a bonus of 2.5 shows as 3.
            return String.format("$%.0f+ %.0f",amount, bonus);
        }

        @Nullable
        public static Offer createFromReadableMap(@Nullable ReadableMap offerReadableMap) {
            // A null map gives a null offer. Otherwise id, amount and bonus are copied, and the
            // bridge's doubles are narrowed to float.
            if (offerReadableMap == null) {
                return null;
            }

            Offer offer = new Offer();
            offer.id = offerReadableMap.getString("id");
            offer.amount = (float) offerReadableMap.getDouble("amount");
            offer.bonus = (float) offerReadableMap.getDouble("bonus");
            return offer;
        }
    }

    /**
     * Flat data holder for an incentive: display fields, an integer z_value, and ad-unit and
     * download identifiers.
     */
    public static class Incentive implements Parcelable {

        @Expose
        private String id;

        @Expose
        private String type;

        @Expose
        private int z_value;

        @Expose
        private String name;

        @Expose
        private String picture_url;

        @Expose
        private String description;

        @Expose
        private String ad_provider;

        @Expose
        private String ad_unit_portrait;

        @Expose
        private String ad_unit_landscape;

        @Expose
        private String download_link;

        @Expose
        private String download_app_id;

        @Expose
        private String download_game_id;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getZValue() {
            return z_value;
        }

        public String getName() {
            return name;
        }

        public String getPictureUrl() {
            return picture_url;
        }

        public String getDescription() {
            return description;
        }

        public String getAdProvider() {
            return ad_provider;
        }

        public String getAdUnitPortrait() {
            return ad_unit_portrait;
        }

        public String getAdUnitLandscape() {
            return ad_unit_landscape;
        }

        public String getDownloadLink() {
            return download_link;
        }

        public String getDownloadAppId() {
            return download_app_id;
        }

        public String getDownloadGameId() {
            return download_game_id;
        }

        public Incentive() {
        }

        /**
         * Reads the twelve fields in exactly the order writeToParcel writes them. A mismatch would
         * shift every later string into the wrong field.
         */
        private Incentive(Parcel in) {
            id = in.readString();
            type = in.readString();
            z_value = in.readInt();
            name = in.readString();
            picture_url = in.readString();
            description = in.readString();
            ad_provider = in.readString();
            ad_unit_portrait = in.readString();
            ad_unit_landscape = in.readString();
            download_link = in.readString();
            download_app_id = in.readString();
            download_game_id = in.readString();
        }

        public static final Creator<Incentive> CREATOR = new Creator<Incentive>() {
            @Override
            public Incentive createFromParcel(Parcel in) {
                return new Incentive(in);
            }

            @Override
            public Incentive[] newArray(int size) {
                return new Incentive[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(type);
            dest.writeInt(z_value);
            dest.writeString(name);
            dest.writeString(picture_url);
            dest.writeString(description);
            dest.writeString(ad_provider);
            dest.writeString(ad_unit_portrait);
            dest.writeString(ad_unit_landscape);
            dest.writeString(download_link);
            dest.writeString(download_app_id);
            dest.writeString(download_game_id);
        }
    }

    /**
     * Last four digits and zip of a saved card. A card counts as valid only when both are present.
     */
    public static class StoredCard implements Parcelable {

        @Expose
        private Integer last_four;

        @Expose
        private String zip;

        /**
         * This unboxes last_four, so call it only when isValid() is true, because a null value
         * cannot become an int.
         */
        public int getLastFour() {
            return last_four;
        }

        public String getZip() {
            return zip;
        }

        public boolean isValid() {
            return last_four != null && zip != null;
        }

        public StoredCard() {
        }

        /**
         * Each field comes after a presence byte: 0 means null, and any other value means the
         * field follows. This lets a null field survive the round trip.
         */
        private StoredCard(Parcel in) {
            if (in.readByte() == 0) {
                last_four = null;
            } else {
                last_four = in.readInt();
            }

            if (in.readByte() == 0) {
                zip = null;
            } else {
                zip = in.readString();
            }
        }

        public static final Creator<Store.StoredCard> CREATOR = new Creator<Store.StoredCard>() {
            public Store.StoredCard createFromParcel(Parcel in) {
                return new Store.StoredCard(in);
            }

            public Store.StoredCard[] newArray(int size) {
                return new Store.StoredCard[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Mirrors the Parcel constructor by writing 0 for null, or 1 followed by the value.
            if (last_four == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeInt(last_four);
            }

            if (zip == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeString(zip);
            }
        }
    }

    /**
     * Client id and environment for the PayPal SDK. Only these two are parceled, and the cached
     * configuration and Intent are rebuilt on demand after unparceling.
     */
    public static class PayPal implements Parcelable {
        /**
         * {@code 0}: sandbox environment
         * any other value: live environment
         */
        public int environment;

        public String client_id;

        /**
         * Built once by getConfiguration and then reused. Later changes to environment or
         * client_id do not reach a configuration that is already built.
         */
        private PayPalConfiguration mConfig;

        /**
         * Cached by getServiceIntent, and built with the Context given on the first call.
         */
        private Intent mIntent;

        public PayPal() { }

        private PayPal(Parcel in) {
            environment = in.readInt();
            client_id = in.readString();
        }

        public static final Creator<PayPal> CREATOR = new Creator<PayPal>() {
            @Override
            public PayPal createFromParcel(Parcel in) {
                return new PayPal(in);
            }

            @Override
            public PayPal[] newArray(int size) {
                return new PayPal[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeInt(environment);
            dest.writeString(client_id);
        }

        /**
         * Builds an Intent for PayPalService on the first call, attaching the configuration under
         * the SDK's configuration extra key. Every later call returns the same Intent, and any
         * packageContext passed later is ignored.
         */
        public Intent getServiceIntent(@NonNull Context packageContext) {
            if (mIntent == null) {
                mIntent = new Intent(packageContext, PayPalService.class);
                mIntent.putExtra("com.paypal.android.sdk.paypalConfiguration", getConfiguration());
            }
            return mIntent;
        }

        /**
         * Lazily builds the configuration from client_id with credit-card acceptance turned off.
         * environment 0 selects "sandbox", and any other value, such as 1 or -1, selects "live".
         */
        public PayPalConfiguration getConfiguration() {
            if (mConfig == null) {
                mConfig = new PayPalConfiguration().clientId(client_id);
                mConfig.acceptCreditCards(false);
                if (environment == 0) {
                    mConfig.environment("sandbox");
                } else {
                    mConfig.environment("live");
                }
            }
            return mConfig;
        }
    }

    public int getTotalWinnings() {
        return total_winnings;
    }

    public boolean isFreeZAvailable() {
        return free_z_available;
    }

    public int getFreeZAmount() {
        return free_z_amount;
    }

    public int getFreeZCooldown() {
        return free_z_cooldown;
    }

    public int getSecondsToFreeZ() {
        return seconds_to_free_z;
    }

    /**
     * Divides seconds_to_free_z by free_z_cooldown, so 30 and 120 give 0.25. The float cast avoids
     * integer division, which would give 0. A cooldown of 0 yields Infinity or NaN rather than an
     * exception.
     */
    public float getFreeZProgress() {
        return ((float) seconds_to_free_z) / free_z_cooldown;
    }

    public boolean isAccountUpgradeRequired() {
        return account_upgrade_required;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it alter this store.
     */
    public List<Offer> getOffers() {
        return offers;
    }

    public List<Incentive> getIncentives() {
        return incentives;
    }

    /**
     * May be null when neither the JSON nor the parcel carried an array.
     */
    public String[] getPaymentTypes() {
        return payment_types;
    }

    /**
     * Returns the card only when it exists and both its fields are set, otherwise null, so callers
     * need only one null check.
     */
    public StoredCard getStoredCard() {
        return stored_card != null && stored_card.isValid() ? stored_card : null;
    }

    public float getWithdrawalFee() {
        return withdrawal_fee;
    }

    public float getWithdrawalFeeThreshold() {
        return withdrawal_fee_threshold;
    }

    /**
     * May be null, and the parcel code carries a null PayPal through as null.
     */
    public PayPal getPayPalCredentials() { return paypal; }

    public Store() {
    }

    /**
     * Reads in the same order writeToParcel writes. Each boolean comes back from one byte, where
     * nonzero means true, and nested objects are rebuilt through their own CREATORs by
     * readTypedList and readParcelable.
     */
    private Store(Parcel in) {
        total_winnings = in.readInt();
        free_z_available = (in.readByte() != 0);
        free_z_amount = in.readInt();
        free_z_cooldown = in.readInt();
        seconds_to_free_z = in.readInt();
        account_upgrade_required = (in.readByte() != 0);
        in.readTypedList(offers, Offer.CREATOR);
        in.readTypedList(incentives, Incentive.CREATOR);
        payment_types = in.createStringArray();
        stored_card = in.readParcelable(StoredCard.class.getClassLoader());
        withdrawal_fee = in.readFloat();
        withdrawal_fee_threshold = in.readFloat();
        paypal = in.readParcelable(PayPal.class.getClassLoader());
    }

    public static Creator<Store> CREATOR = new Creator<Store>() {
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are stored as a byte of 1 or 0. stored_card and paypal are written with their class
     * name, which keeps null as null and lets readParcelable find their CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total_winnings);
        dest.writeByte((byte) (free_z_available ? 1 : 0));
        dest.writeInt(free_z_amount);
        dest.writeInt(free_z_cooldown);
        dest.writeInt(seconds_to_free_z);
        dest.writeByte((byte) (account_upgrade_required ? 1 : 0));
        dest.writeTypedList(offers);
        dest.writeTypedList(incentives);
        dest.writeStringArray(payment_types);
        dest.writeParcelable(stored_card, 0);
        dest.writeFloat(withdrawal_fee);
        dest.writeFloat(withdrawal_fee_threshold);
        dest.writeParcelable(paypal, 0);
    }
}
