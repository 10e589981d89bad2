/*
 * Guide language that adds the Gson-filled visible flag and short_title to the id and title held
 * by IdTitleObject.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ru.norvolin.gov.visitpeterburg.types.IdTitleObject;

public class GuideLanguage extends IdTitleObject {

    public static final Parcelable.Creator<GuideLanguage> CREATOR = new Parcelable.Creator<GuideLanguage>() {
        @Override
        public GuideLanguage createFromParcel(Parcel in) {
            return new GuideLanguage(in);
        }

        @Override
        public GuideLanguage[] newArray(int size) {
            return new GuideLanguage[size];
        }
    };

    @SerializedName("visible")
    public Boolean visible;
    @SerializedName("short_title")
    public String short_title;

    /**
     * Only the parent reads from the Parcel here, so this constructor sets neither visible nor
     * short_title and both stay null.
     */
    protected GuideLanguage(Parcel in) {
        super(in);
    }

    public GuideLanguage(Integer _id, String _title) {
        super(_id, _title);
    }
}
