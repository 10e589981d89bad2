/*
 * Combines two place responses by changing the second one's result list in place; nothing is
 * copied, so the first response's list is left as it is.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import rx.functions.Func2;

import java.util.ArrayList;

import retrofit2.Response;

public final class ResponseMerger implements Func2 {
    /**
     * A single stateless instance, created in the static initializer and shared by every
     * loadPlaces call.
     */
    public static final ResponseMerger INSTANCE;

    private ResponseMerger() {
    }

    static {
        INSTANCE = new ResponseMerger();
    }

    // Appends the results of the first response to the second one and returns the second
    @Override
    public final Object call(Object first, Object second) {
        Response firstResponse = (Response)first;
        Response secondResponse = (Response)second;
        ArrayList<Place> merged = ((PlacesResponse)secondResponse.body()).getResults();
        merged.addAll(((PlacesResponse)firstResponse.body()).getResults());
        return secondResponse;
    }
}
