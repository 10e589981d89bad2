/*
 * Declares Retrofit GET calls that return Rx Observables of the whole Response, so callers can
 * check the HTTP status before reading the PlacesResponse body.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ObjectsApi {
    @GET("objects/")
    Observable<Response<PlacesResponse>> getObjects(
            @Query("location") String location,
            @Query("page_size") String pageSize
    );

    /**
     * type fills the path, so "shops" requests objects/shops/.
     */
    @GET("objects/{type}/")
    Observable<Response<PlacesResponse>> getObjectsByType(
            @Path("type") String type,
            @Query("location") String location,
            @Query("page_size") String pageSize,
            @Query("categories") String categories
    );
}
