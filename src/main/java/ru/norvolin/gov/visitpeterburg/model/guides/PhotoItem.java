package ru.norvolin.gov.visitpeterburg.model.guides;

import com.google.gson.annotations.SerializedName;

/**
 * One guide photo: the id of the guide it belongs to and the image as Base64 text.
 */
public class PhotoItem {

    @SerializedName("id")
    private Integer id;

    @SerializedName("photo")
    private String photo;

    public Integer getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }
}
