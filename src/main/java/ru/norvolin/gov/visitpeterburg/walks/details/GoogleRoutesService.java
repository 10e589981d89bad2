/*
 * Retrofit declaration of the directions endpoint. Each argument becomes a query parameter under
 * the name in its annotation, and the call returns an RxJava Observable that emits the parsed
 * DirectionsResponse.
 */
package ru.norvolin.gov.visitpeterburg.walks.details;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleRoutesService {
    /**
     * The leading slash makes the path absolute, so it replaces any path in the Retrofit base URL.
     * Callers pass origin and destination as "lat,lon" strings.
     */
    @GET("/maps/api/directions/json")
    Observable<DirectionsResponse> getDirections(@Query("origin") String origin,
                                                 @Query("destination") String destination,
                                                 @Query("sensor") boolean sensor,
                                                 @Query("language") String language,
                                                 @Query("mode") String mode,
                                                 @Query("key") String apiKey);
}
