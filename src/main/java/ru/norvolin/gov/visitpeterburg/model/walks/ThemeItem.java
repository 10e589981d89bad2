/*
 * Gson fills the four fields from their JSON keys. The Parcel copies them in the fixed order id,
 * title, description, icon, and the reading constructor must keep that same order.
 */
package ru.norvolin.gov.visitpeterburg.model.walks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Theme of a generated walk; its id picks the route, and the icon is a path relative to the host.
 */
public class ThemeItem implements Parcelable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("icon")
    private String icon;

    protected ThemeItem(Parcel in) {
        // readValue is used so that a null id survives the round trip, which readInt could not do.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        icon = in.readString();
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; otherwise the
        // fields come back shifted.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon);
    }

    /**
     * Parcelable needs this CREATOR to rebuild ThemeItem objects and arrays from a Parcel.
     */
    public static final Creator<ThemeItem> CREATOR = new Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel in) {
            return new ThemeItem(in);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            return new ThemeItem[size];
        }
    };
}
