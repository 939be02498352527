/*
 * Loads reports, series data, image URLs, multi-instance data and enhanced case lists through
 * Retrofit GET requests, each carrying version and token in the query. Two methods reach report?
 * with identical parameters but parse into different types, ResportBodyBean and SeriesBean. The
 * instance/new and image/patUrl requests mirror methods in PatSeriesCallBack.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.ResportBodyBean;
import com.example.administrator.feituapp.bean.SeriesBean;
import com.example.administrator.feituapp.bean.SeriesRePortBean;
import com.example.administrator.feituapp.bean.SmartfilmBean;
import com.example.administrator.feituapp.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReportCallBacK {

    /**
     * Only this request adds the Accept header; getSerisBeantData calls the same path with
     * identical parameters but without it.
     */
    @Headers({"Accept: application/json"})
    @GET("report?")
    Call<ResportBodyBean> getHosPitalListData(@Query("hospitalId") String hospitalId,
                                              @Query("version") String version,
                                              @Query("token") String token);

    /**
     * Both studyId and seriesId are query parameters here, whereas
     * PatSeriesCallBack.getImageInfoData puts the series id in the path.
     */
    @GET("series?")
    Call<SeriesRePortBean> getSerResPitalListData(@Query("studyId") String studyId,
                                                  @Query("seriesId") String seriesId,
                                                  @Query("hospitalId") String hospitalId,
                                                  @Query("version") String version,
                                                  @Query("token") String token);

    /**
     * Unlike PatSeriesCallBack.getImageIconUrlData on the same path, this method sends no imageId
     * query parameter.
     */
    @GET("instance/new/{imageId}")
    Call<ImageUrl> getImageUrl(@Path("imageId") String imageId,
                               @Query("requestType") String requestType,
                               @Query("studyId") String studyId,
                               @Query("seriesId") String seriesId,
                               @Query("cloudType") String cloudType,
                               @Query("rawkey") String rawkey,
                               @Query("hospitalId") String hospitalId,
                               @Query("version") String version,
                               @Query("token") String token);

    /**
     * The path segment and the query key are both named mulinsance_key but are filled by two
     * separate arguments. The Java parameter seriesId supplies the query value.
     */
    @GET("instance/multiple/{mulinsance_key}")
    Call<TokenBean> getMultRawData(@Path("mulinsance_key") String mulinsance_key,
                                   @Query("mulinsance_key") String seriesId,
                                   @Query("hospitalId") String hospitalId,
                                   @Query("version") String version,
                                   @Query("token") String token);

    /**
     * tokenKey, ossKey and type all go into the query, and the reply parses into TokenBean.
     */
    @GET("image/patUrl?")
    Call<TokenBean> getJsonBeantData(@Query("tokenKey") String tokenKey, @Query("ossKey") String ossKey,
                                     @Query("type") String type,
                                     @Query("version") String version,
                                     @Query("token") String token);
    //获取增强型病例列表
    @GET("ftfilm?")
    Call<SmartfilmBean> getSmartfimList(@Query("hospitalId") String hospitalId,
                                        @Query("version") String version,
                                        @Query("token") String token);
    /**
     * Builds the same request as getHosPitalListData minus the Accept header, but maps the reply
     * onto SeriesBean instead.
     */
    @GET("report?")
    Call<SeriesBean> getSerisBeantData(@Query("hospitalId") String hospitalId,
                                              @Query("version") String version,
                                              @Query("token") String token);
}
