/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (it renders through OpenGL ES, which this host
 * lacks). The filter is applied on the CPU over the bitmap's pixels; the result is a new ARGB_8888
 * bitmap, as the GPU version's read-back gives.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter mFilter;

    public GPUImage(Context context) {
        mFilter = new GPUImageFilter();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /** bitmap with the current filter applied; bitmap itself is left unchanged. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        mFilter.filterPixels(pixels);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
