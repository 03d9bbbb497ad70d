package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * The Class TransactionCategory.
 * 
 * Data model for user transaction filters.
 */
public class TransactionCategory implements Parcelable {

	@Expose
	private String type;
	@Expose
	private String text;

	/**
	 * Gets the type of event.
	 * 
	 * @return the type of event.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the text to be used when displayed in the UI.
	 * 
	 * @return the text to display on UI.
	 */
	public String getText() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(text);
	}

	/**
	 * Instantiates a new transaction category deserialized from given parcel.
	 * 
	 * @param in the parcel
	 */
	protected TransactionCategory(Parcel in) {
		type = in.readString();
		text = in.readString();
	}

	public static final Parcelable.Creator<TransactionCategory>	CREATOR	= new Parcelable.Creator<TransactionCategory>() {

																			@Override
																			public TransactionCategory createFromParcel(Parcel source) {
																				return new TransactionCategory(source);
																			}

																			@Override
																			public TransactionCategory[] newArray(int size) {
																				return new TransactionCategory[size];
																			}
																		};

	/**
	 * Instantiates a new transaction category.
	 */
	public TransactionCategory() {
	}

}
