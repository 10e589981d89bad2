/*
 * Guide entry from the guides list, filled by Gson from the JSON keys in the annotations and
 * passed between Android components as a Parcelable. Parcel reads are positional, so the Parcel
 * constructor and writeToParcel must keep the same field order, from category through
 * ratePositive. The image Bitmap is left out of the parcel, so an item rebuilt from a Parcel has
 * no image.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuideListItem implements android.os.Parcelable {

    public static final Parcelable.Creator<GuideListItem> CREATOR = new Parcelable.Creator<GuideListItem>() {
        @Override
        public GuideListItem createFromParcel(Parcel in) {
            return new GuideListItem(in);
        }

        @Override
        public GuideListItem[] newArray(int size) {
            return new GuideListItem[size];
        }
    };

    @SerializedName("category")
    public Integer category;
    @SerializedName("themes")
    public ArrayList<ExcursionTheme> themes;
    @SerializedName("speciality")
    public Integer speciality;
    @SerializedName("self")
    public String self;
    @SerializedName("phone_for_publication")
    public String phone_for_publication;
    @SerializedName("accreditation_end_date")
    public String accreditation_end_date;
    @SerializedName("languages")
    public ArrayList<GuideLanguage> languages;
    @SerializedName("rate")
    public Integer rate;
    @SerializedName("badge_number")
    public String badge_number;
    @SerializedName("fullname")
    public String fullname;
    @SerializedName("rateNegative")
    public Integer rateNegative;
    @SerializedName("id")
    public Integer id;
    @SerializedName("booking")
    public Booking booking;
    @SerializedName("ratePositive")
    public Integer ratePositive;

    /**
     * Kept in memory only; neither the Parcel constructor nor writeToParcel touches this field.
     */
    @SerializedName("image")
    public Bitmap image;

    /**
     * Leaves every field null until Gson or the caller fills it.
     */
    public GuideListItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Integer fields are assigned from readInt, so they are never null after unparcelling; a null
     * written as 0 reads back as 0.
     */
    protected GuideListItem(Parcel in) {
        category = in.readInt();
        // createTypedArrayList pairs with writeTypedList, which marks a null list so that it reads
        // back as null rather than empty.
        themes = in.createTypedArrayList(ExcursionTheme.CREATOR);
        speciality = in.readInt();
        self = in.readString();
        phone_for_publication = in.readString();
        accreditation_end_date = in.readString();
        languages = in.createTypedArrayList(GuideLanguage.CREATOR);
        rate = in.readInt();
        badge_number = in.readString();
        fullname = in.readString();
        rateNegative = in.readInt();
        id = in.readInt();
        // Booking is read with its own class loader so the Parcel can instantiate that type.
        booking = in.readParcelable(Booking.class.getClassLoader());
        ratePositive = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null category, speciality, rate, rateNegative, id or ratePositive is written as 0,
        // which is how the reader takes an absent value.
        dest.writeInt(category == null ? 0 : category);
        dest.writeTypedList(themes);
        dest.writeInt(speciality == null ? 0 : speciality);
        dest.writeString(self);
        dest.writeString(phone_for_publication);
        dest.writeString(accreditation_end_date);
        dest.writeTypedList(languages);
        dest.writeInt(rate == null ? 0 : rate);
        dest.writeString(badge_number);
        dest.writeString(fullname);
        dest.writeInt(rateNegative == null ? 0 : rateNegative);
        dest.writeInt(id == null ? 0 : id);
        dest.writeParcelable(booking, flags);
        dest.writeInt(ratePositive == null ? 0 : ratePositive);
    }
}
