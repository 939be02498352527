/*
 * Signs a user in, reads profile data and updates it through Retrofit. Both login calls post pwd
 * as a form field in the request body, while mobile, type, deviceId and version go into the URL
 * query. The profile calls put the user id into the path and add version and token.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.AuthBean;
import com.example.administrator.feituapp.bean.LoginBin;
import com.example.administrator.feituapp.bean.UserInfoBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LoginCallBack {

    /**
     * 返回json
     */
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("user/login?")
    Call<LoginBin> getLoginData( @Query("mobile") String mobile,
                                        @Field("pwd") String pwd,
                                        @Query("type") String type,
                                        @Query("deviceId") String deviceId,
                                        @Query("version") String version);
    /**
     * 返回ResponseBody
     */
    @FormUrlEncoded
    @POST("user/login?")
    Call<ResponseBody> getLoginResponbody( @Query("mobile") String mobile,
                                 @Field("pwd") String pwd,
                                 @Query("type") String type,
                                 @Query("deviceId") String deviceId,
                                 @Query("version") String version);

    /**
     * userId fills the path segment, and Retrofit rejects a null value there before any request is
     * sent.
     */
    @GET("user/info/{id}")
    Call<UserInfoBean> getUserInfo(@Path("id") String userId,
                                   @Query("version") String version,
                                   @Query("token") String token);

    /**
     * Although this is a POST, skill, introduce and imageKey all travel as query parameters, so no
     * form or JSON body is built.
     */
    @POST("user/update/{id}")
    Call<AuthBean> getUserUploadData(
            @Path("id") String userId,
            @Query("skill") String skill,
            @Query("introduce") String introduce,
            @Query("imageKey") String imageKey,
            @Query("version") String version, @Query("token") String token);

}
