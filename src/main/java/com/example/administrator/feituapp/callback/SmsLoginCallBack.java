/*
 * Performs a login POST and a user check through Retrofit. The login sends pwd as a form field in
 * the body and mobile, type and version in the query, and unlike the LoginCallBack methods it
 * sends no deviceId. The check sends mobile, version and token as query parameters.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.SmsLoginBean;
import com.example.administrator.feituapp.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SmsLoginCallBack {
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("user/login?")
    Call<SmsLoginBean> getSmsLoginCallData( @Query("mobile") String mobile,
                                            @Field("pwd") String pwd,
                                            @Query("type") String type,
                                            @Query("version") String version);
    @GET("user/checkUser?")
    Call<TokenBean> getSeSmsData(@Query("mobile") String mobile,
                                            @Query("version") String version,
                                            @Query("token") String token);



}
