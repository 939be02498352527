/*
 * Declares a request to the same user/sendCode path as the sign-up and recovery code request, with
 * the same four query parameters and the same MessBean answer. Only the type value tells the
 * server which code to send.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.MessBean;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SmsCodeLoginCallBack {

    /**
     * 发送短信验证码登陆的验证码，type 为 "3"；Result 为发送的验证码
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("user/sendCode?")
    Call<MessBean> getSmsLoginCallData(@Query("mobile") String mobile,
                                       @Query("type") String type,
                                       @Query("version") String version,
                                       @Query("token") String token);
}
