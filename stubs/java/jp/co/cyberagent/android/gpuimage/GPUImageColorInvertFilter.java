/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter: inverts red, green and blue
 * (1 - colour, as the GPU shader does) and keeps alpha, on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    public GPUImageColorInvertFilter() {
    }

    @Override
    protected void filterPixels(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xff000000) | (~pixels[i] & 0x00ffffff);
        }
    }
}
