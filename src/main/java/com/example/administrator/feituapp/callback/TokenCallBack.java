/*
 * Exchanges and releases tokens and posts error reports through Retrofit. getTokenData sends
 * exToken with userId and deviceId, and neither it nor releaseToken passes a token parameter.
 * uploadErroInfo includes the token.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.TokenBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TokenCallBack {


    @Headers({"Content-Type: application/json","Accept: application/json"})
    @GET("token/changeToken?")
    Call<TokenBean> getTokenData(@Query("userId") String userId,
                                 @Query("deviceId") String deviceId,
                                 @Query("exToken") String exToken,
                                 @Query("version") String version);
    @POST("token/release?")
    Call<TokenBean> releaseToken(@Query("userId") String userId,
                                 @Query("version") String version);
    /**
     * Device details and exceptionInfo are all query parameters, so a long exception text
     * lengthens the URL instead of filling a request body. The reply is returned as an unparsed
     * ResponseBody.
     */
    @POST("version/save")
    Call<ResponseBody> uploadErroInfo(@Query("mobileType") String mobileType,
                                      @Query("appVersion") String appVersion,
                                      @Query("osVersion") String osVersion,
                                      @Query("device") String device,
                                      @Query("exceptionInfo") String exceptionInfo,
                                      @Query("version") String version,
                                      @Query("token") String token);



}
