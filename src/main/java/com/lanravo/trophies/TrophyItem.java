/*
 * Trophies are wrapped as adapter items that can be sent through an Android Parcel. Portrait holds
 * one trophy and its earned flag, while Landscape holds a left and right pair with a flag for
 * each. Each writeToParcel writes the trophies first and then the flags as single bytes, and the
 * matching CREATOR reads them back in that same order, so the two sides must change together.
 */
package com.lanravo.trophies;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.Trophy;
import com.lanravo.widget.AdapterItem;

public abstract class TrophyItem implements AdapterItem {

  public static class Portrait extends TrophyItem {

    Trophy trophy;
    boolean isEarned = false;  //flag Trophy is earned or not

    public Portrait(Trophy trophy) {
      this.trophy = trophy;
    }

    public Portrait(Trophy trophy, boolean isEarned) {
      this.trophy = trophy;
      this.isEarned = isEarned;
    }

    public static final Parcelable.Creator<Portrait> CREATOR = new Parcelable.Creator<Portrait>() {
      @Override
      public Portrait createFromParcel(Parcel source) {
        // Java evaluates arguments left to right, so the trophy value is read before the earned
        // byte, matching the order in writeToParcel.
        return new Portrait((Trophy) source.readValue(Trophy.class.getClassLoader()), source.readByte() != 0);
      }

      @Override
      public Portrait[] newArray(int size) {
        return new Portrait[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeValue(trophy);
      // The flag is stored as a byte of 1 or 0, and createFromParcel treats any nonzero byte as
      // earned.
      dest.writeByte((byte) (isEarned ? 1 : 0));
    }
  }

  public static class Landscape extends TrophyItem {

    Trophy trophyL;
    Trophy trophyR;
    boolean isLeftTrophyEarned = false;  //flag Left Trophy is earned or not
    boolean isRightTrophyEarned = false; //flag Right Trophy is earned or not

    public Landscape(Trophy trophyL, Trophy trophyR) {
      this.trophyL = trophyL;
      this.trophyR = trophyR;
    }

    public Landscape(Trophy trophyL, Trophy trophyR, boolean isLeftTrophyEarned, boolean isRightTrophyEarned) {
      this.trophyL = trophyL;
      this.trophyR = trophyR;
      this.isLeftTrophyEarned = isLeftTrophyEarned;
      this.isRightTrophyEarned = isRightTrophyEarned;
    }

    public static final Parcelable.Creator<Landscape> CREATOR = new Parcelable.Creator<Landscape>() {
      @Override
      public Landscape createFromParcel(Parcel source) {
        // Values come back as left trophy, right trophy, left flag, right flag, the order written
        // below. Swapping either pair would silently exchange the two sides' values.
        return new Landscape((Trophy) source.readValue(Trophy.class.getClassLoader()),
            (Trophy) source.readValue(Trophy.class.getClassLoader()),
            source.readByte() != 0, source.readByte() != 0);
      }

      @Override
      public Landscape[] newArray(int size) {
        return new Landscape[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeValue(trophyL);
      dest.writeValue(trophyR);
      dest.writeByte((byte) (isLeftTrophyEarned ? 1 : 0));
      dest.writeByte((byte) (isRightTrophyEarned ? 1 : 0));
    }
  }

  /**
   * Neither subclass overrides this, so Portrait and Landscape both report view type 0.
   */
  @Override
  public int getViewType() {
    return 0;
  }
}
