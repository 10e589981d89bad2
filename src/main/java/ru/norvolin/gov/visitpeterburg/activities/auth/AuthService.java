/*
 * Declares the Retrofit endpoints for registration, password recovery, email and social sign-in,
 * and profile lookup. Paths are relative to the base URL the service is built with. Every call
 * returns an Observable of the raw Response, so a non-2xx reply arrives as a normal emission whose
 * error body the caller must read, while transport failures go to onError.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth;

import rx.Observable;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.FullName;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.LoginResponse;
import ru.norvolin.gov.visitpeterburg.activities.auth.request.registration.ErrorResponse;
import ru.norvolin.gov.visitpeterburg.activities.auth.request.registration.RegistrationRequest;

public interface AuthService {
    /**
     * The request object is sent as the request body through the converter of the Retrofit
     * instance; the other POSTs are form-encoded.
     */
    @POST("account/")
    Observable<Response<ErrorResponse>> register(@Body RegistrationRequest registrationPojo);

    @POST("account/recover/")
    @FormUrlEncoded
    Observable<Response<ErrorResponse>> recoverPassword(@Field("email") String email);

    /**
     * The login presenter passes mobile as true and a manufacturer_device label as mobileDevice.
     */
    @POST("account/login/")
    @FormUrlEncoded
    Observable<Response<LoginResponse>> login(@Field("email") String email, @Field("password") String password,
                                              @Field("mobile") boolean mobile, @Field("mobileDevice") String mobileDevice);

    @POST("login/social/google-oauth2/")
    @FormUrlEncoded
    Observable<Response<LoginResponse>> loginWithGoogle(@Field("access_token") String accessToken);

    @POST("login/social/vk-oauth2/")
    @FormUrlEncoded
    Observable<Response<LoginResponse>> loginWithVk(@Field("access_token") String accessToken, @Field("email") String email,
                                                    @Field("expires_in") int expireTime, @Field("user_id") int userId);

    @POST("login/social/facebook/")
    @FormUrlEncoded
    Observable<Response<LoginResponse>> loginWithFacebook(@Field("access_token") String accessToken);

    /**
     * The session goes out as a raw Cookie header, for example "sessionid=abc", and the reply is a
     * list whose first entry the login flow stores.
     */
    @GET("account/profile/")
    Observable<Response<ArrayList<FullName>>> getProfile(@Header("Cookie") String sessionId);
}
