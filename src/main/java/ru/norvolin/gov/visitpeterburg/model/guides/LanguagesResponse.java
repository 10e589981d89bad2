/*
 * Gson shape of a languages reply: a count plus GuideLanguage entries under the key results.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguagesResponse {
    @SerializedName("count")
    public int count;
    @SerializedName("results")
    public ArrayList<GuideLanguage> results;
}
