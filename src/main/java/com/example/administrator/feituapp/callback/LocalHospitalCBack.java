/*
 * Loads hospital details and a role list through Retrofit GET requests. Both pass id, type,
 * version and token as query parameters and parse into LocalHopiBean and OfficeDocBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.LocalHopiBean;
import com.example.administrator.feituapp.bean.OfficeDocBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface LocalHospitalCBack {

    /**
     * Unlike getDoLisData, this request sends the fixed JSON headers and takes both id and
     * hospitalId as separate query parameters.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @GET("hospital?")
    Call<LocalHopiBean> getHosPitalListData(@Query("id") String id,
                                            @Query("hospitalId") String hospitalId,
                                            @Query("type") String type,
                                            @Query("version") String version,
                                            @Query("token") String token);
    @GET("role?")
    Call<OfficeDocBean> getDoLisData(@Query("id") String id,
                                     @Query("type") String type,
                                     @Query("version") String version,
                                     @Query("token") String token);


}
