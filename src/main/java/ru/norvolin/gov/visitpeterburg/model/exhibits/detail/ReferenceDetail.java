/*
 * Gson model for a reference linked to an exhibit; the JSON key type_name fills typeName.
 */
package ru.norvolin.gov.visitpeterburg.model.exhibits.detail;

import com.google.gson.annotations.SerializedName;

public class ReferenceDetail {

    public Integer id;

    public String title;

    public String type;

    @SerializedName("type_name")
    public String typeName;

    public String image;

}
