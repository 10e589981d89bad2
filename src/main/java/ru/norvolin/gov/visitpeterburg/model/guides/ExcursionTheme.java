/*
 * Parcelable excursion theme whose id and title live in IdTitleObject; CREATOR rebuilds one by
 * handing the Parcel straight to the parent constructor.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import android.os.Parcel;
import android.os.Parcelable;

import ru.norvolin.gov.visitpeterburg.types.IdTitleObject;

public class ExcursionTheme extends IdTitleObject {

    public static final Parcelable.Creator<ExcursionTheme> CREATOR = new Parcelable.Creator<ExcursionTheme>() {
        @Override
        public ExcursionTheme createFromParcel(Parcel in) {
            return new ExcursionTheme(in);
        }

        @Override
        public ExcursionTheme[] newArray(int size) {
            return new ExcursionTheme[size];
        }
    };

    protected ExcursionTheme(Parcel in) {
        super(in);
    }
}
