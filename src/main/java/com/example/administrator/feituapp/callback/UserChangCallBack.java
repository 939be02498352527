/*
 * Changes a user's password with a form POST. oldpwd and pwd travel as form fields in the body,
 * mobile, version and token go into the URL query, and the reply parses into MessBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.MessBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserChangCallBack {

    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("user/change?")
    Call<MessBean> getUserChangeData(@Query("mobile") String mobile,
                                     @Field("oldpwd") String oldpwd,
                                     @Field("pwd") String pwd,
                                     @Query("version") String version,
                                     @Query("token") String token);
}
