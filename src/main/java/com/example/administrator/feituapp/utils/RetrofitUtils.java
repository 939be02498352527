/*
 * Builds Retrofit instances with Gson conversion for any base URL. All of them share one
 * OkHttpClient, so connections and threads are reused across them.
 */
package com.example.administrator.feituapp.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建Retrofit，所有的请求共用一个OkHttpClient
 */
public class RetrofitUtils {
    /**
     * 15 s to connect and 30 s per read or write, applied to every request made through any
     * Retrofit built here.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * @param baseUrl 接口的基础地址，需以"/"结尾
     * @return 该地址的Retrofit
     */
    public static Retrofit getRetrofitUtil(String baseUrl) {
        // A new Retrofit is built on each call. Retrofit's baseUrl throws IllegalArgumentException
        // when the URL path does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
