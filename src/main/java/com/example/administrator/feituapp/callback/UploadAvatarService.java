/*
 * Uploads an image as a multipart POST. userId, type, version and token go in the query, the image
 * bytes go in a single part, and the reply parses into ImageBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.ImageBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadAvatarService {
    /**
     * The part name embeds quotes so the Content-Disposition header reads name="multipart";
     * filename="image.jpg", giving the part a filename.
     */
    @Multipart
    @POST("user/upload")
    Call<ImageBean> updateAvatar(@Query("userId") String userId,
                                 @Query("type") String type,
                                 @Query("version") String version,
                                 @Query("token") String token,
                                 @Part("multipart\"; filename=\"image.jpg") RequestBody image);
}
