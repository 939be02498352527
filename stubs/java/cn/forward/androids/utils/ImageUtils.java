/*
 * Stand-in for cn.forward.androids.utils.ImageUtils (not served here): only rotate(), done with a
 * Matrix as the library does.
 */
package cn.forward.androids.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    /**
     * Returns bitmap rotated by degree (clockwise) about its centre. When isRecycle is set and a new
     * bitmap was made, the source bitmap is recycled.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree, boolean isRecycle) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (isRecycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
