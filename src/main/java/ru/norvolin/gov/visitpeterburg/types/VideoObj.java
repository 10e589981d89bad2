/*
 * Carries a video's id, name, description and YouTube video id, filled by Gson from the matching
 * JSON keys or rebuilt from a Parcel.
 */
package ru.norvolin.gov.visitpeterburg.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoObj implements Parcelable {
  @SerializedName("id") public int id;
  @SerializedName("name") public String name;
  @SerializedName("description") public String description;
  @SerializedName("youtube_video_id") public String youtube_video_id;

  /**
   * The only declared constructor; it reads id, name, description and youtube_video_id in the
   * order writeToParcel writes them, so both must change together.
   */
  protected VideoObj(Parcel in) {
    id = in.readInt();
    name = in.readString();
    description = in.readString();
    youtube_video_id = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(youtube_video_id);
  }

  public static final Creator<VideoObj> CREATOR = new Creator<VideoObj>() {
    @Override
    public VideoObj createFromParcel(Parcel in) {
      return new VideoObj(in);
    }

    @Override
    public VideoObj[] newArray(int size) {
      return new VideoObj[size];
    }
  };
}
