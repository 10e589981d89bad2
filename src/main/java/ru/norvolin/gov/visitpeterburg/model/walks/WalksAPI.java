/*
 * Retrofit declaration of the walks service. It fetches the themes near a coordinate and a route
 * for one theme; both calls send the session as the Cookie header and return an RxJava Observable.
 */
package ru.norvolin.gov.visitpeterburg.model.walks;

import rx.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface WalksAPI {

    @GET("walks/themes/")
    Observable<ArrayList<ThemeItem>> getThemes(@Header("Cookie") String session,
                                        @Query("lat") Double lat,
                                        @Query("lon") Double lon);

    /**
     * lat/lon and current_lat/current_lon travel as two separate query pairs, and circle and
     * use_cache are sent as the integers given.
     */
    @GET("walks/route/")
    Observable<WalksItem> getRoute(@Header("Cookie") String session,
                            @Query("lat") Double lat,
                            @Query("lon") Double lon,
                            @Query("theme_id") Integer theme_id,
                            @Query("circle") Integer circle,
                            @Query("use_cache") Integer use_cache,
                            @Query("current_lat") Double current_lat,
                            @Query("current_lon") Double current_lon);
}
