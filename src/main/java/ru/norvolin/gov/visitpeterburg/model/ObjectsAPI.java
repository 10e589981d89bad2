/*
 * Declares a multipart POST that uploads a photo file with a device id and comment to one object,
 * addressed by type and id.
 */
package ru.norvolin.gov.visitpeterburg.model;

import rx.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ObjectsAPI {


    /**
     * Wrapping the body in Response lets subscribers read the status code and headers, because the
     * RxJava adapter emits non-2xx replies instead of erroring.
     */
    @Multipart
    @POST("objects/{type}/{id}/add_photo/")
    Observable<Response<ResponseBody>> sendPhoto(@Path("type") String type,
                                 @Path("id") String id,
                                 @Part("device_id") RequestBody deviceId,
                                 @Part("comment") RequestBody comment,
                                 @Part MultipartBody.Part file);
}
