/*
 * Gson wrapper for the "results" array. getResults returns the live list, which callers sort and
 * append to in place.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlacesResponse {

    @SerializedName("results")
    private ArrayList<Place> results;

    public ArrayList<Place> getResults() {
        return results;
    }
}
