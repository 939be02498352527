package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.MessBean;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserChangCallBack {

    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("user/change?")
    Call<MessBean> getUserChangeData(@Query("mobile") String mobile,
                                     @Query("oldpwd") String oldpwd,
                                     @Query("pwd") String pwd,
                                     @Query("version") String version,
                                     @Query("token") String token);
}
