/*
 * Carries an id and a title, filled by Gson from the matching JSON keys or rebuilt from a Parcel
 * so it can travel between Android components.
 */
package ru.norvolin.gov.visitpeterburg.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdTitleObject implements Parcelable {

  @SerializedName("id") public Integer id;
  @SerializedName("title") public String title;

  IdTitleObject() {
  }

  protected IdTitleObject(Parcel in) {
    // Reads id then title, the same order writeToParcel writes them; both sides must change
    // together.
    id = in.readInt();
    title = in.readString();
  }

  public IdTitleObject(Integer id, String title) {
    this.id = id;
    this.title = title;
  }

  public static final Creator<IdTitleObject> CREATOR = new Creator<IdTitleObject>() {
    @Override public IdTitleObject createFromParcel(Parcel in) {
      return new IdTitleObject(in);
    }

    @Override public IdTitleObject[] newArray(int size) {
      return new IdTitleObject[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(title);
  }
}
