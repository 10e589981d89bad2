/*
 * Holds a preview and an original string, filled by Gson from keys of the same names or rebuilt
 * from a Parcel.
 */
package ru.norvolin.gov.visitpeterburg.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Pano implements Parcelable{

  @SerializedName("preview") String preview;
  @SerializedName("original") String original;

  /**
   * Reads preview then original, matching the order of writeToParcel.
   */
  protected Pano(Parcel in) {
    preview = in.readString();
    original = in.readString();
  }

  public Pano(String preview, String original) {
    this.preview = preview;
    this.original = original;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(preview);
    dest.writeString(original);
  }

  public String getPreview() {
    return preview;
  }

  public String getOriginal() {
    return original;
  }

  /**
   * Android's Parcelable contract needs this static CREATOR to rebuild Pano objects and arrays
   * from a Parcel.
   */
  public static final Creator<Pano> CREATOR = new Creator<Pano>() {
    @Override public Pano createFromParcel(Parcel in) {
      return new Pano(in);
    }

    @Override public Pano[] newArray(int size) {
      return new Pano[size];
    }
  };
}
