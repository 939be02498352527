/*
 * Describes Retrofit endpoints for submitting authentication and for loading areas, cities and
 * hospitals. Every list call carries type, version and token as query parameters. Area and city
 * lists share the area/list path, and parentId narrows the request. Hospital lists come either
 * from hps/list by areaId or from the hospital path by areaId plus id.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.AllAreaBean;
import com.example.administrator.feituapp.bean.AllCityBean;
import com.example.administrator.feituapp.bean.AllHospitalBean;
import com.example.administrator.feituapp.bean.AuthBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AuthenCationCallBack {
    /**
     * Every entry of params becomes its own query parameter next to token, so this POST sends its
     * values in the URL rather than in a request body.
     */
    @POST("user/auth?")
    Call<AuthBean> getAuthouBeanCall(@QueryMap Map<String, String> params,
                                     @Query("token") String token);

    /**
     * The Accept header is attached only to this request; the other area and hospital calls here
     * declare no headers.
     */
    @Headers({"Accept: application/json"})
    @GET("area/list?")
    Call<AllAreaBean> getAllArealListData(@Query("type") String type,
                                          @Query("version") String version,
                                          @Query("token") String token);

    @GET("area/list?")
    Call<AllCityBean> getCitylListData(@Query("parentId") String parentId,
                                       @Query("type") String type,
                                       @Query("version") String version,
                                       @Query("token") String token);

    @GET("hps/list?")
    Call<AllHospitalBean> getProvHosListData(@Query("areaId") String areaId,
                                             @Query("type") String type,
                                             @Query("version") String version,
                                             @Query("token") String token);

    /**
     * Differs from getProvHosListData by the extra id parameter and by requesting the hospital
     * path instead of hps/list, though both parse into AllHospitalBean.
     */
    @GET("hospital?")
    Call<AllHospitalBean> getAllHosPitallListData(@Query("areaId") String areaId,
                                                  @Query("id") String id,
                                                  @Query("type") String type,
                                                  @Query("version") String version,
                                                  @Query("token") String token);

    /**
     * Same path, parameters and response type as getCitylListData, so both build identical
     * requests for identical arguments.
     */
    @GET("area/list?")
    Call<AllCityBean> getLocalHosData(@Query("parentId") String parentId,
                                      @Query("type") String type,
                                      @Query("version") String version,
                                      @Query("token") String token);

}
