/*
 * Gson wrapper whose objects list is read from the JSON key reference.
 */
package ru.norvolin.gov.visitpeterburg.model.exhibits.list;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferenceList {

    @SerializedName("reference")
    public List<ReferenceItem> objects;
}
