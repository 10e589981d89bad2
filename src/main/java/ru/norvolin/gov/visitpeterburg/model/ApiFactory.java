/*
 * Builds Retrofit service proxies for the app's REST API and for a separate maps routes service.
 * All of them share one OkHttpClient with 100-second connect and read timeouts and basic logging.
 * Each getter builds a fresh Retrofit instance, so the app API getters read AppState.currentLocale
 * at call time. A locale change therefore affects only services obtained after it.
 */
package ru.norvolin.gov.visitpeterburg.model;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.norvolin.gov.visitpeterburg.activities.ar.ObjectsApi;
import ru.norvolin.gov.visitpeterburg.activities.auth.AuthService;
import ru.norvolin.gov.visitpeterburg.walks.details.GoogleRoutesService;
import ru.norvolin.gov.visitpeterburg.model.exhibits.ExhibitsAPI;
import ru.norvolin.gov.visitpeterburg.model.guides.GuidesAPI;
import ru.norvolin.gov.visitpeterburg.model.walks.WalksAPI;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class ApiFactory {

    /**
     * Built once in the static block and shared by every Retrofit instance, so all services share
     * its connection pool, timeouts and interceptor.
     */
    private static final OkHttpClient CLIENT;

    static {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC level logs request and response lines only, never headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        CLIENT = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * The caller supplies prefix and lang directly, so lang needs its own trailing slash for
     * relative endpoint paths to resolve under it.
     */
    public static AuthService getLogin(String prefix, String lang) {
        return getRetrofit(prefix, lang).create(AuthService.class);
    }

    /**
     * The locale becomes the last path segment of the base URL, for example baseUrl + apiPrefix +
     * currentLocale + "/".
     */
    public static WalksAPI getWalks() {
        return getRetrofit(ApiEndpoints.apiPrefix, AppState.currentLocale + "/").create(WalksAPI.class);
    }

    public static GuidesAPI getGuides() {
        return getRetrofit(ApiEndpoints.apiPrefix, AppState.currentLocale + "/").create(GuidesAPI.class);
    }

    public static ExhibitsAPI getExhibits() {
        return getRetrofit(ApiEndpoints.apiPrefix, AppState.currentLocale + "/").create(ExhibitsAPI.class);
    }

    public static ObjectsAPI getObjectsAPI() {
        return getRetrofit(ApiEndpoints.apiPrefix, AppState.currentLocale + "/").create(ObjectsAPI.class);
    }

    public static ObjectsApi getSurfaceObjects() {
        return getRetrofit(ApiEndpoints.apiPrefix, AppState.currentLocale + "/").create(ObjectsApi.class);
    }

    public static GoogleRoutesService getGoogleRoutes() {
        return getMapsRetrofit().create(GoogleRoutesService.class);
    }

    /**
     * Concatenates baseUrl, prefix and lang with no separators added, so each part must carry its
     * own slashes. Retrofit rejects a base URL with path segments that does not end in "/".
     * Responses are parsed with Gson, and methods may return RxJava Observables.
     */
    private static Retrofit getRetrofit(String prefix, String lang) {
        return new Retrofit.Builder()
                .baseUrl(ApiEndpoints.baseUrl + prefix + lang)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CLIENT)
                .build();
    }

    /**
     * The base URL comes from the system property visitpeterburg.mapsUrl, falling back to the
     * built-in maps host when it is unset. Locale and API prefix are not applied here.
     */
    private static Retrofit getMapsRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("visitpeterburg.mapsUrl", "https://maps.googleapis.com"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CLIENT)
                .build();
    }
}
