/*
 * Declares the Retrofit request that sets a sign-up password. The hashed pwd travels form-encoded
 * in the body, while mobile, version and token stay in the query; Retrofit requires at least one
 * @Field on a @FormUrlEncoded method.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.PwdResFbean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MyFastLoginPwd {

    /**
     * 快速注册：为验证过的手机号设置登录密码（pwd 为 MD5），成功返回 Code "N0002"
     */
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("user/register?")
    Call<PwdResFbean> getFastLoginPwdData(@Query("mobile") String mobile,
                                          @Field("pwd") String pwd,
                                          @Query("version") String version,
                                          @Query("token") String token);
}
