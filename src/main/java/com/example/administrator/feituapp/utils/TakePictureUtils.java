/*
 * Launches the camera or the gallery picker for an Activity and downsamples the chosen image.
 * Camera photos go to a new file in BitmapUtils.getPictureDir, and takePicture returns its path.
 * The caller must keep that path until onActivityResult arrives with request code 2; gallery
 * results arrive with code 11. getimage and comp both shrink by the power-of-two factor from
 * getSampleSize.
 */
package com.example.administrator.feituapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍照和从相册选图
 */
public class TakePictureUtils {
    private static final int REQUEST_CAMERA_CODE = 2;//打开相机的请求码
    private static final int REQUEST_ALBUM_CODE = 11;//打开相册的请求码
    //缩小后图片的长边和短边的最大值
    private static final int MAX_LONG_SIDE = 800;
    private static final int MAX_SHORT_SIDE = 480;

    /**
     * Used by goAlbums; takePicture uses its own argument instead.
     */
    private Activity activity;

    public TakePictureUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 打开相机拍照，照片存到应用的图片目录
     *
     * @return 照片文件的路径
     */
    public String takePicture(Activity activity) {
        // The millisecond timestamp gives each shot its own file name.
        File file = new File(BitmapUtils.getPictureDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to this file instead of returning only a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA_CODE);
        return file.getAbsolutePath();
    }

    /**
     * 打开相册选图，结果的data.getData()是图片的Uri
     */
    public void goAlbums() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM_CODE);
    }

    /**
     * 按比例缩小读取图片文件
     *
     * @param srcPath 图片的路径
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height into options; no pixels are allocated and
        // decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        // The second pass decodes at the chosen sample size; it returns null if the file cannot be
        // decoded.
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * 按比例缩小图片
     */
    public Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the bitmap so it can be decoded again, because inSampleSize applies only when
        // decoding encoded data.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getSampleSize(image.getWidth(), image.getHeight());
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    //缩小的倍数，缩小后长边不超过MAX_LONG_SIDE且短边不超过MAX_SHORT_SIDE
    private int getSampleSize(int width, int height) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int sampleSize = 1;
        // Doubles until both limits hold. Example with 3000x2000: at 2, 1500 > 800; at 4, 750
        // passes but 500 > 480; at 8, 375x250 passes, so 8 is returned.
        while (longSide / sampleSize > MAX_LONG_SIDE || shortSide / sampleSize > MAX_SHORT_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
