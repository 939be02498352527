/*
 * Retrieves study series, per-series image info, storage URLs and icon URLs through Retrofit GET
 * requests. Every method sends version and token as query parameters, while seriesId and iconKey
 * also fill path segments. Three different endpoints parse into TokenBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.ImaBean;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.PatSeriesBean;
import com.example.administrator.feituapp.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PatSeriesCallBack {
    /**
     * Only this method sends the Accept header; the other requests here declare none.
     */
    @Headers({"Accept: application/json"})
    @GET("pat/series?")
    Call<PatSeriesBean> getPatSeriesData(@Query("studyId") String studyId,
                                         @Query("connectType") String connectType,
                                         @Query("version") String version,
                                         @Query("token") String token);

    /**
     * SeriesId fills the path and seriesId the query as two independent arguments, so the caller
     * passes the id twice when both should match.
     */
    @GET("series/{seriesId}/image")
    Call<ImaBean> getImageInfoData(@Path("seriesId") String SeriesId, @Query("seriesId") String seriesId,
                                   @Query("hospitalId") String hospitalId,
                                   @Query("version") String version,
                                   @Query("token") String token);

    /**
     * Same path and parameters as ReportCallBacK.getJsonBeantData, and both parse into TokenBean.
     */
    @GET("image/patUrl?")
    Call<TokenBean> getImageUrlData(@Query("tokenKey") String tokenKey, @Query("ossKey") String ossKey,
                                    @Query("type") String type,
                                    @Query("version") String version,
                                    @Query("token") String token);

    /**
     * The query key is lower-case osskey, unlike ossKey in getImageUrlData, and Retrofit sends
     * keys exactly as written.
     */
    @GET("instance/user?")
    Call<TokenBean> getImageUrl(@Query("osskey") String osskey,
                                @Query("version") String version,
                                @Query("token") String token);

    @GET("image/token")
    Call<TokenBean> getTokenBean(@Query("version") String version,
                                 @Query("token") String token);

    /**
     * iconKey fills the path while the other nine values become query parameters; compared with
     * ReportCallBacK.getImageUrl on the same path, this adds imageId.
     */
    @GET("instance/new/{iconKey}")
    Call<ImageUrl> getImageIconUrlData(@Path("iconKey") String iconKey,
                                       @Query("requestType") String requestType,
                                       @Query("studyId") String studyId,
                                       @Query("seriesId") String seriesId,
                                       @Query("cloudType") String cloudType,
                                       @Query("rawkey") String rawkey,
                                       @Query("imageId") String imageId,
                                       @Query("hospitalId") String hospitalId,
                                       @Query("version") String version,
                                       @Query("token") String token);
}
