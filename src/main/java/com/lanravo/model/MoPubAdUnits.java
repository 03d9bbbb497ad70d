/*
 * Holds ad placement settings: a location, optional keywords and a list of type-to-unit pairs.
 * createFromMap turns a nested map, keyed first by location and then by type, into one instance
 * per outer entry, and getValue rebuilds the inner map from the stored pairs. Both classes are
 * Parcelable, so each reader must take fields in the order its writeToParcel writes them. Gson
 * reads and writes the @Expose fields when its expose filter is enabled.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubAdUnits implements Parcelable {

  @Expose
  private String            location;

  @Expose
  private String            keywords;

  @Expose
  private List<AdUnits>     adUnits = new ArrayList<>();

  private Date              startsAtDate;
  private Date              endsAtDate;

  public MoPubAdUnits() { }

  /**
   * Each inner entry becomes one AdUnits pair, so an inner map with entries for banner and
   * interstitial under key home gives location home with two pairs; keywords stays null here.
   */
  private MoPubAdUnits(String key, Map<String, String> ads) {
    this.location = key;
    for (Object adKey : ads.keySet().toArray()) {
      String value = ads.get(adKey);
      this.adUnits.add(new AdUnits((String)adKey, value));
    }
  }

  public String getLocation() {
    return location;
  }

  public String getKeywords() {
    return keywords;
  }

  public List<AdUnits> getAdUnits() {
    return adUnits;
  }

  /**
   * Later pairs with the same type overwrite earlier ones, so two pairs of type banner yield a
   * single map entry.
   */
  public HashMap<String, String> getValue() {
    HashMap<String, String> ads = new HashMap<>();
    for (AdUnits adUnit : adUnits) {
      ads.put(adUnit.type, adUnit.unit);
    }
    return ads;
  }

  /**
   * Same constant for every instance, whatever its location.
   */
  public String getKey() {
    return "moPubAdInfo";
  }

  public static final Parcelable.Creator<MoPubAdUnits> CREATOR = new Parcelable.Creator<MoPubAdUnits>() {
    @Override
    public MoPubAdUnits createFromParcel(Parcel in) {
      MoPubAdUnits ad = new MoPubAdUnits();
      ad.location = in.readString();
      ad.keywords = in.readString();
      // Fills the list made by the field initializer, which is why that list must be non-null
      // before reading.
      in.readTypedList(ad.adUnits, AdUnits.CREATOR);
      return ad;
    }

    @Override
    public MoPubAdUnits[] newArray(int size) {
      return new MoPubAdUnits[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(location);
    dest.writeString(keywords);
    dest.writeTypedList(adUnits);
  }

  /**
   * Returns null for a null map and an empty array for an empty map. Each key must be a String and
   * each value a Map, otherwise a cast throws ClassCastException.
   */
  @Nullable
  public static MoPubAdUnits[] createFromMap(@Nullable Map unitsMap) {
    if (unitsMap == null) {
      return null;
    }
    List<MoPubAdUnits> newAds = new ArrayList<>();
    for (Object key : unitsMap.keySet().toArray()) {
      Map<String, String> unitMap = (Map<String, String>)unitsMap.get(key);
      newAds.add(new MoPubAdUnits((String)key, unitMap));
    }
    MoPubAdUnits[] adUnits = new MoPubAdUnits[newAds.size()];
    newAds.toArray(adUnits);
    return adUnits;
  }

  public static class AdUnits implements Parcelable {
    @Expose
    private String type;
    @Expose
    private String unit;

    public AdUnits() { }

    public AdUnits(String type, String unit) {
      this.type = type;
      this.unit = unit;
    }

    public String getType() {
      return type;
    }

    public String getUnit() {
      return unit;
    }

    public static final Parcelable.Creator<AdUnits> CREATOR = new Parcelable.Creator<AdUnits>() {
      @Override
      public AdUnits createFromParcel(Parcel in) {
        AdUnits ad = new AdUnits();
        // Reads type before unit, matching the order in writeToParcel below.
        ad.type = in.readString();
        ad.unit = in.readString();
        return ad;
      }

      @Override
      public AdUnits[] newArray(int size) {
        return new AdUnits[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(type);
      dest.writeString(unit);
    }
  }
}
