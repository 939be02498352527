package cn.quaderex.libdop;

import java.io.InputStream;

/**
 * Usage order is setRawIn, then init, then rescale or getPixelValue. An empty array from init
 * means the header was rejected.
 */
public interface DicomOperator {

    int getWidth();

    int getHeight();

    int getSmallestImgPixValue();

    int getLargestImgPixValue();

    double getLevel();

    double getWindow();

    void setRawIn(byte[] b);

    /**
     * @param inputStream 图像的head信息
     * @return int[]
     * jni层数据初始化
     */
    int[] init(InputStream inputStream);

    /**
     * @param nCenter 窗位
     * @param nWidth  窗宽
     * @return 重新生成窗位+窗宽之后的数据
     */
    int[] rescale(int nCenter, int nWidth);

    /**
     * 获取点上的像素值
     *
     * @param nXPointer 像素点
     * @param nYPointer 像素点
     * @return int
     */
    int getPixelValue(int nXPointer, int nYPointer);
}
