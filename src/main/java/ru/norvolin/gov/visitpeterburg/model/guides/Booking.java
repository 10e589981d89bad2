/*
 * Carries a guide's price per hour, filled by Gson from JSON and passed between screens as a
 * Parcel. The parcel holds only that one string.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Booking terms of a guide; the price per hour is shown as the server sends it.
 */
public class Booking implements Parcelable {

    @SerializedName("pricePerHour")
    public String pricePerHour;

    protected Booking(Parcel in) {
        // Reads back the single string written by writeToParcel; a null value comes back as null.
        pricePerHour = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pricePerHour);
    }

    /**
     * Parcelable needs this CREATOR to rebuild Booking objects and arrays from a Parcel.
     */
    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
