/*
 * Gson shape of the photos reply, holding a count and the PhotoItem list under the key result;
 * both fields are private and are reached only through the getters and setters.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ImagesResponse {

    @SerializedName("count")
    private int count;

    @SerializedName("result")
    private ArrayList<PhotoItem> result;

    public int getCount() {
        return count;
    }

    public ArrayList<PhotoItem> getResult() {
        return result;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setResult(ArrayList<PhotoItem> result) {
        this.result = result;
    }
}
