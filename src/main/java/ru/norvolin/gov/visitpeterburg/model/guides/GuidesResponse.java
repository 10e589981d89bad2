/*
 * Gson shape of the guides list reply: a count plus the guide items under the key result.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuidesResponse {
    @SerializedName("count")
    public int count;
    @SerializedName("result")
    public ArrayList<GuideListItem> result;
}
