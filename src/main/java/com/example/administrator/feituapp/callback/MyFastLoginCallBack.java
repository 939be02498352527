/*
 * Declares a Retrofit request that sends an SMS code. Every argument, the token included, goes
 * into the query string, so the POST carries no body and the headers only declare JSON; Retrofit
 * builds the implementation.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.MessBean;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MyFastLoginCallBack {

    /**
     * 发送短信验证码，type "1" 快速注册，"2" 找回密码；Result 为发送的验证码
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("user/sendCode?")
    Call<MessBean> getFastLoginData(@Query("mobile") String mobile,
                                    @Query("type") String type,
                                    @Query("version") String version,
                                    @Query("token") String token);
}
