package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Data model for achievements in the form of trophies.
 */
public class Trophy implements Parcelable {

	@Expose
	private String id;
	@Expose
	private String name;
	@Expose
	private String description;
	@Expose
	private Prize prize;
	@Expose
	private String picture_url;

	@Expose
	private Integer progress;
	@Expose
	private Integer goal;
	@Expose
	private Integer level;
	@Expose
	private String state;

	public Trophy() {
	}

	/**
	 * Read order must match writeToParcel exactly. The prize is read with Prize's class loader so
	 * the nested Parcelable can be rebuilt, and a null prize written by writeParcelable reads back
	 * as null.
	 */
	protected Trophy(Parcel in) {
		id = in.readString();
		name = in.readString();
		description = in.readString();
		prize = in.readParcelable(Prize.class.getClassLoader());
		picture_url = in.readString();
		progress = (Integer)in.readValue(Integer.class.getClassLoader());
		goal = (Integer)in.readValue(Integer.class.getClassLoader());
		level = (Integer)in.readValue(Integer.class.getClassLoader());
		state = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Prize getPrize() {
		return prize;
	}

	public String getPictureUrl() {
		return picture_url;
	}

	public Integer getProgress() {
		return progress;
	}

	public Integer getGoal() {
		return goal;
	}

	public Integer getLevel() {
		return level;
	}

	public String getState() {
		return state;
	}

	/**
	 * Checks if this trophy has already been awarded to user.
	 * 
	 * @return true, if this trophy has already been awarded.
	 */
	public boolean isAwarded() {
		// Calling on the constant keeps a null state from throwing; the match ignores case.
		return "AWARDED".equalsIgnoreCase(getState());
	}

	/**
	 * Checks if this trophy has already being claimed by user.
	 * 
	 * @return true, if this trophy has already being claimed.
	 */
	public boolean isClaimed() {
		// A null state gives false; "claimed" in any case matches.
		return "CLAIMED".equalsIgnoreCase(getState());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the attributes of this trophy to a parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Trophy(Parcel) constructor. The prize is written as a nested
		// Parcelable, so a null prize is allowed.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeParcelable(prize, 0);
		dest.writeString(picture_url);
		dest.writeValue(progress);
		dest.writeValue(goal);
		dest.writeValue(level);
		dest.writeString(state);
	}

	/**
	 * This method is used to print a JSON representation of this trophy.
	 */
	@Override
	public String toString() {
		// The id is appended without quotes, and the prize fields print null when there is no
		// prize. Other null fields appear as the text null, inside quotes where the field is
		// quoted.
		StringBuffer json = new StringBuffer();
		json.append("{");
		json.append("\"id\":").append(getId()).append(", ");
		json.append("\"name\":\"").append(getName()).append("\", ");
		json.append("\"description\":\"").append(getDescription()).append("\", ");
		json.append("\"prize\":{");
		json.append("\"amount\":").append(prize != null ? prize.getAmount() : null).append(", ");
		json.append("\"type\":\"").append(prize != null ? prize.getType() : null).append("\"");
		json.append("}, ");
		json.append("\"picture_url\":\"").append(getPictureUrl()).append("\", ");
		json.append("\"progress\":").append(getProgress()).append(", ");
		json.append("\"goal\":").append(getGoal()).append(", ");
		json.append("\"level\":").append(getLevel()).append(", ");
		json.append("\"state\":\"").append(getState()).append("\"");
		json.append("}");
		return json.toString();
	}

	public static final Parcelable.Creator<Trophy>	CREATOR	= new Parcelable.Creator<Trophy>() {
																	@Override
																	public Trophy createFromParcel(Parcel in) {
																		return new Trophy(in);
																	}

																	@Override
																	public Trophy[] newArray(int size) {
																		return new Trophy[size];
																	}
																};

	/**
	 * This is a nested class used to model the prize that passes along with a Trophy.
	 */
	public static class Prize implements Parcelable {

		@Expose
		private float amount;
		@Expose
		private String type;

		public float getAmount() {
			return amount;
		}

		public String getType() {
			return type;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the attributes of this Prize instance to a parcel object.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Must stay in the same order as the reads in Prize(Parcel).
			dest.writeFloat(amount);
			dest.writeString(type);
		}

		public Prize() {
		}

		protected Prize(Parcel in) {
			amount = in.readFloat();
			type = in.readString();
		}

		public static final Parcelable.Creator<Prize>	CREATOR	= new Parcelable.Creator<Prize>() {
																	@Override
																	public Prize createFromParcel(Parcel in) {
																		return new Prize(in);
																	}

																	@Override
																	public Prize[] newArray(int size) {
																		return new Prize[size];
																	}
																};

	}

	/**
	 * Creates a new instance of a claim trophy.
	 * This trophy is a placeholder to request a trophy's claim status be updated
	 * to a 'claimed' state.
	 * 
	 * @return the claim trophy.
	 */
	public static Trophy createClaimTrophy() {
		// Only state is set; the other fields stay null.
		Trophy trophy = new Trophy();
		trophy.state = "CLAIMED";
		return trophy;
	}

}
