/*
 * Retrofit declaration of the guide service calls, each returning an RxJava Observable that emits
 * the parsed reply. Every call sends the session string as the Cookie header. The list call
 * filters by themes, languages and an hourly price range given as query strings; rate and book
 * post form-encoded fields and are answered with a StatusResponse.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import rx.Observable;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GuidesAPI {

    @GET("guides_list/excursion_themes/")
    Observable<ThemesResponse> getThemes(@Header("Cookie") String session);

    @GET("guides_list/languages/")
    Observable<ArrayList<GuideLanguage>> getLanguages(@Header("Cookie") String session, @Query("no_pagination") String nopagination);

    /**
     * Retrofit leaves out any query parameter whose value is null, so a filter the user did not
     * set can be passed as null.
     */
    @GET("guides_list/guides/")
    Observable<GuidesResponse> getList(
            @Header("Cookie") String session,
            @Query("themes") String themes,
            @Query("languages") String languages,
            @Query("booking_pricePerHour_max") String booking_pricePerHour_max,
            @Query("booking_pricePerHour_min") String booking_pricePerHour_min);

    @GET("guides_list/photos/")
    Observable<ImagesResponse> getPhotos(@Header("Cookie") String session, @Query("id") String id);

    /**
     * guideId fills the {guide_id} path segment, and the rate value is sent in the form body.
     */
    @FormUrlEncoded
    @POST("guides_list/guides/{guide_id}/rate/")
    Observable<StatusResponse> rate(
            @Header("Cookie") String session,
            @Path("guide_id") Integer guideId,
            @Field("rate") Integer rate);

    @FormUrlEncoded
    @POST("guides/notify/")
    Observable<StatusResponse> book(
            @Header("Cookie") String session,
            @Field("guide_id") Integer guideId,
            @Field("user_name") String userName,
            @Field("user_phone") String userPhone,
            @Field("booking_since") String bookingSince,
            @Field("booking_till") String bookingTill,
            @Field("booking_requests") String bookingRequests,
            @Field("booking_status") String bookingStatus);

}
