package ru.norvolin.gov.visitpeterburg.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One panorama of a place card: its name, the point it was taken at and its image pair. Without an
 * image pair it stands for a Street View look at the point.
 */
public class PanoramaObj implements Parcelable {

    @SerializedName("name")
    public String name;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("panorama")
    public Pano panorama;

    public PanoramaObj(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    protected PanoramaObj(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        panorama = in.readParcelable(Pano.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeParcelable(panorama, flags);
    }

    public static final Creator<PanoramaObj> CREATOR = new Creator<PanoramaObj>() {
        @Override
        public PanoramaObj createFromParcel(Parcel in) {
            return new PanoramaObj(in);
        }

        @Override
        public PanoramaObj[] newArray(int size) {
            return new PanoramaObj[size];
        }
    };
}
