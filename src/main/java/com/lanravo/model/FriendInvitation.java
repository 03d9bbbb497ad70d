/*
 * Holds a friend-invitation offer, mapped from JSON by Gson, with read-only getters. It implements
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle all twelve fields in the same order, because a Parcel is read back by
 * position, not by name.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FriendInvitation implements Parcelable {

	@Expose private String promo_code;
	@Expose private String link;
	/**
	 * Each amount is paired with a separate type string in a neighbouring field.
	 */
	@Expose private float sender_amount;
	@Expose private String sender_amount_type;
	@Expose private String receiver_amount_type;
	@Expose private float receiver_amount;
	@Expose private int receiver_points_amount;
	@Expose private boolean receiver_deposit_required;
	@Expose private String imessage;
	@Expose private String twitter;
	@Expose private String email_subject;
	@Expose private String email_body;

	public String getPromo_code() {
		return promo_code;
	}

	public String getLink() {
		return link;
	}

	public float getSenderAmount() {
		return sender_amount;
	}

	public String getSenderAmountType() {
		return sender_amount_type;
	}

	public float getReceiverAmount() {
		return receiver_amount;
	}

	public String getReceiverAmountType() {
		return receiver_amount_type;
	}

	public int getReceiverPointsAmount() {
		return receiver_points_amount;
	}

	public boolean isReceiverDepositRequired() {
		return receiver_deposit_required;
	}

	public String getImessage() {
		return imessage;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getEmailSubject() {
		return email_subject;
	}

	public String getEmailBody() {
		return email_body;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay the same as in the Parcel constructor; adding, removing or
		// reordering a field in only one of the two misaligns every later read.
		dest.writeString(this.promo_code);
		dest.writeString(this.link);
		dest.writeFloat(this.sender_amount);
		dest.writeString(this.sender_amount_type);
		dest.writeString(this.receiver_amount_type);
		dest.writeFloat(this.receiver_amount);
		dest.writeInt(this.receiver_points_amount);
		// Parcel writes the boolean as one byte, 1 or 0, and the reader treats any nonzero byte as
		// true.
		dest.writeByte(this.receiver_deposit_required ? (byte) 1 : (byte) 0);
		dest.writeString(this.imessage);
		dest.writeString(this.twitter);
		dest.writeString(this.email_subject);
		dest.writeString(this.email_body);
	}

	/**
	 * The platform uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Creator<FriendInvitation> CREATOR = new Creator<FriendInvitation>() {
		@Override
		public FriendInvitation createFromParcel(Parcel source) {
			return new FriendInvitation(source);
		}

		@Override
		public FriendInvitation[] newArray(int size) {
			return new FriendInvitation[size];
		}
	};

	/**
	 * Protected, so only CREATOR and subclasses build instances from a Parcel this way.
	 */
	protected FriendInvitation(Parcel in) {
		this.promo_code = in.readString();
		this.link = in.readString();
		this.sender_amount = in.readFloat();
		this.sender_amount_type = in.readString();
		this.receiver_amount_type = in.readString();
		this.receiver_amount = in.readFloat();
		this.receiver_points_amount = in.readInt();
		this.receiver_deposit_required = in.readByte() != 0;
		this.imessage = in.readString();
		this.twitter = in.readString();
		this.email_subject = in.readString();
		this.email_body = in.readString();
	}
}
