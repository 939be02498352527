/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter, the base (pass-through) filter of the
 * GPU renderer. Here a filter works on the CPU: filterPixels changes an array of ARGB pixels in place;
 * the base filter leaves them as they are.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    protected void filterPixels(int[] pixels) {
    }
}
