/*
 * Gson shape of the themes reply: a count plus the ExcursionTheme entries under the key results.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ThemesResponse {
    @SerializedName("count")
    public int count;
    @SerializedName("results")
    public ArrayList<ExcursionTheme> results;
}
