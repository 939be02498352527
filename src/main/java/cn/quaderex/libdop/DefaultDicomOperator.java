/*
 * Turns a DICOM header, delivered as JSON, plus raw pixel bytes into a displayable int pixel
 * buffer by handing both to the native "dop" library. The caller first supplies the pixel bytes
 * through setRawIn and then calls init with the JSON stream. init parses the header into an
 * ImageJson, checks that the byte array is large enough for the stated size, records the size and
 * window values, and lets the native init fill a freshly allocated output array. rescale and
 * getPixelValue then call the native side again and rely on the state init left behind. That state
 * includes flag, which parsing sets from the photometric interpretation.
 */
package cn.quaderex.libdop;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultDicomOperator implements DicomOperator {
    static {
        // Runs once when the class is first initialized; if the native library cannot be found,
        // the JVM throws UnsatisfiedLinkError and no instance can be made.
        System.loadLibrary("dop");

    }

    /**
     * 当前图像的宽
     */
    private int width;

    /**
     * 当前图像的高
     */
    private int height;

    /**
     * 图像黑白颠倒标记，0：黑白未颠倒；1：黑白已颠倒
     */
    private int flag;

    /**
     * Raw pixel bytes supplied through setRawIn; init returns an empty array while this is null or
     * too short for the header's dimensions.
     */
    private byte[] rawIn;
    /**
     * Output buffer of width*height ints, replaced on each successful init and filled in place by
     * the native calls; init and rescale return this same array, so a caller holding it sees every
     * later rescale.
     */
    private int[] rawOut;

    private int[] point;

    public int largestImgPixValue;//图像最大像素值L

    public int smallestImgPixValue;//图像最小像素值S

    public double level;//图像窗位C默认65535

    public double window;//图像窗宽W默认65535

    public int pixelValue; //图像上一点的像素值

    public int nXBegin; // The begin x point of Localize Line

    public int nXEnd; // The end x point of Localize Line

    public int nYBegin; // The begin y point of Localize Line

    public int nYEnd; // The end y point of Localize Line

    // 图像信息
    public String flagInverse; //图像黑白颠倒状态

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getSmallestImgPixValue() {
        return this.smallestImgPixValue;
    }

    @Override
    public int getLargestImgPixValue() {
        return this.largestImgPixValue;
    }

    @Override
    public double getLevel() {
        return this.level;
    }

    @Override
    public double getWindow() {
        return this.window;
    }

    @Override
    public void setRawIn(byte[] rawIn) {
        this.rawIn = rawIn;
    }

    /**
     * Returns an empty array, leaving width, height and the window fields as they were, when the
     * stream cannot be read or the header does not fit rawIn; parsing may already have changed
     * flag and flagInverse by then.
     */
    @Override
    public int[] init(InputStream inputStream) {
        ImageJson imageJson = formatJson(inputStream);
        if (imageJson == null || !fitsRawIn(imageJson)) {
            return new int[]{};
        } else {
            this.width = imageJson.getColumns();
            this.height = imageJson.getRows();
            // 图像信息
            this.level = imageJson.getLevel();
            this.window = imageJson.getWindow();
            this.smallestImgPixValue = imageJson.getSmallestImgPixValue();
            this.largestImgPixValue = imageJson.getLargestImgPixValue();

            // Sized from the header so there is one int per pixel; fitsRawIn has already rejected
            // headers whose width*height would not fit in an int.
            this.rawOut = new int[this.width * this.height];

            //dcm数据初始化
            JNIDCMRGBInit(
                    this.flag,
                    imageJson.getColumns(),
                    imageJson.getRows(),
                    imageJson.getPhotmetrIntepr(),
                    imageJson.getSlope(),
                    imageJson.getIntercept(),
                    imageJson.isRescale(),
                    imageJson.getLevel(),
                    imageJson.getWindow(),
                    imageJson.getBitsStored(),
                    imageJson.getHighBit(),
                    imageJson.getBitsAllocated(), imageJson.getNumberOfFrames(),
                    imageJson.getSamplesPerPixel(),
                    imageJson.isPixRepr(),
                    imageJson.isPlanConf(),
                    this.rawIn,
                    this.rawOut);
            return this.rawOut;
        }
    }

    /**
     * 1、该接口作用是在 dcm 图像窗调整后对数据进行处理
     * 2、并返回处理后的 terminalData
     */
    @Override
    public int[] rescale(int c, int w) {
        // Reuses the flag from the last parsed header and overwrites rawOut in place. The level
        // and window fields are not updated, so getLevel and getWindow keep reporting the header
        // values. Call this only after a successful init, which is what allocates rawOut.
        this.JNIDCMRGBRescale(this.flag, c, w, this.rawOut);
        return this.rawOut;
    }

    @Override
    public int getPixelValue(int x, int y) {
        // Reset to 0 before each native lookup; the method returns whatever the field holds once
        // the call finishes.
        this.pixelValue = 0;
        this.JNIDCMPixelValue(
                x,
                y,
                this.pixelValue);
        return this.pixelValue;
    }

    /**
     * Checks that rawIn holds at least columns*rows*samplesPerPixel samples of bitsAllocated bits
     * each. Example: 512 by 512 with one 16-bit sample gives 262144 samples, so rawIn needs at
     * least 524288 bytes, since (524288*8)/16 = 262144. Non-positive sizes or a null rawIn fail.
     */
    private boolean fitsRawIn(ImageJson imageJson) {
        int columns = imageJson.getColumns();
        int rows = imageJson.getRows();
        if (columns <= 0 || rows <= 0 || this.rawIn == null) {
            return false;
        }
        long pixels = (long) columns * (long) rows;
        // Rejected because init allocates int[width*height], whose length must fit in an int.
        if (pixels > Integer.MAX_VALUE) {
            return false;
        }
        // A samples-per-pixel value below 1, including the 0 left when the tag is absent, counts
        // as one sample.
        long samples = pixels * (long) Math.max(imageJson.getSamplesPerPixel(), 1);
        int bitsAllocated = imageJson.getBitsAllocated();
        // Without an allocated-bits value there is no per-sample size to check against, so the
        // size test is skipped and the header is accepted.
        if (bitsAllocated <= 0) {
            return true;
        }
        // Compares in long arithmetic so large arrays cannot overflow; the division truncates, so
        // trailing bits that do not complete a sample are not counted.
        return samples <= ((long) this.rawIn.length * 8L) / bitsAllocated;
    }

    /**
     * Reads the whole stream into memory in 4096-byte chunks, decodes it with the platform default
     * charset and parses it. An IOException is logged and yields null, which init treats as
     * failure. The stream is left open for the caller to close.
     */
    private ImageJson formatJson(InputStream inputStream) {
        ImageJson imageJson = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[4096];
            int n;
            while ((n = inputStream.read(b)) != -1) {
                out.write(b, 0, n);
            }
            imageJson = formatJson(out.toString());
        } catch (IOException e) {
            Log.e("ContentValues", "dop formatJson: ", e);
        }
        return imageJson;
    }

    private ImageJson formatJson(String fileInfo) {
        ImageJson imageJson = new ImageJson();

        JSONObject tempJson = JSON.parseObject(fileInfo);
        JSONArray listJsonArray = tempJson.getJSONArray("list");
        JSONObject element1 = listJsonArray.getJSONObject(0);
        JSONArray elementJsonArray = element1.getJSONObject("data-set").getJSONArray("element");
        boolean isExistSlope = false;
        boolean isExistIntercept = false;
        for (int i = 0; i < elementJsonArray.size(); i++) {
            JSONObject jsonObject = elementJsonArray.getJSONObject(i);
            if (jsonObject.get("@tag").equals("00280008")) {
                //图片帧数
                imageJson.setNumberOfFrames(jsonObject.getIntValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280002")) {
                //每个像素的样本
                imageJson.setSamplesPerPixel(jsonObject.getIntValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280010")) {
                //图片的行数（高）
                imageJson.setRows(jsonObject.getIntValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280011")) {
                //图片的列数（宽）
                imageJson.setColumns(jsonObject.getIntValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280101")) {
                //每个像素的存储位数
                imageJson.setBitsStored(jsonObject.getIntValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280100")) {
                //每个像素中像素数据分配的位数（8,16,32）
                imageJson.setBitsAllocated(jsonObject.getIntValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280102")) {
                //每个像素的最高有效位的位置
                imageJson.setHighBit(jsonObject.getIntValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280103")) {
                //图像像素数据表征
                imageJson.setPixRepr(jsonObject.getBooleanValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280006")) {
                //多个帧的平面配置模式
                imageJson.setPlanConf(jsonObject.getBooleanValue("#text"));
            } else if (jsonObject.get("@tag").equals("00280106")) {
                //Smallest Image Pixel Value
                String smallestImgPixValue = jsonObject.getString("#text");
                // An empty or absent text gives 0 rather than a parse error; any other non-integer
                // text throws NumberFormatException.
                if (smallestImgPixValue == null || "".equals(smallestImgPixValue)) {
                    imageJson.setSmallestImgPixValue(0);//图像最小像素值S
                } else {
                    imageJson.setSmallestImgPixValue(Integer.parseInt(smallestImgPixValue));//图像最小像素值S

                }
            } else if (jsonObject.get("@tag").equals("00280107")) {
                //Largest Image Pixel Value
                String largestImgPixValue = jsonObject.getString("#text");
                if (largestImgPixValue == null || "".equals(largestImgPixValue)) {
                    imageJson.setLargestImgPixValue(0);//图像最大像素值L
                } else {
                    imageJson.setLargestImgPixValue(Integer.parseInt(largestImgPixValue));//图像最大像素值L
                }
            } else if (jsonObject.get("@tag").equals("00281050")) {
                //窗位
                String level = jsonObject.getString("#text");
                // An empty value falls back to 65535; because that is nonzero, the
                // bitsStored-based fallback after the loop no longer applies.
                if (level == null || "".equals(level)) {
                    imageJson.setLevel(65535);//图像窗位C默认65535
                } else {
                    // Multi-valued text keeps only the part before the first backslash, so the
                    // text 40\400 becomes 40.
                    int i1 = level.indexOf('\\');
                    if (i1 > 0) {
                        level = level.substring(0, i1);
                    }
                    imageJson.setLevel(Double.parseDouble(level));//图像窗位C

                }
            } else if (jsonObject.get("@tag").equals("00281051")) {
                //窗强度
                String window = jsonObject.getString("#text");
                if (window == null || "".equals(window)) {
                    imageJson.setWindow(65535);//图像窗宽W默认65535
                } else {
                    int i1 = window.indexOf('\\');
                    if (i1 > 0) {
                        window = window.substring(0, i1);
                    }
                    imageJson.setWindow(Double.parseDouble(window));//图像窗宽W
                }
            } else if (jsonObject.get("@tag").equals("00281052")) {
                // dose＝pix（图片自身数值）*(j)Slope+(i)Intercept

                isExistIntercept = true;
                //（i）
                imageJson.setIntercept(jsonObject.getDoubleValue("#text"));
                // The rescale flag is raised only by the intercept tag; a slope tag alone leaves
                // it false.
                imageJson.setRescale(true);
            } else if (jsonObject.get("@tag").equals("00281053")) {
                //（j）
                imageJson.setSlope(jsonObject.getDoubleValue("#text"));
                isExistSlope = true;
            } else if (jsonObject.get("@tag").equals("00280004")) {
                // flagInverse keeps the raw text, while flag, which both native calls receive,
                // becomes 1 only for MONOCHROME1 and 0 for every other value.
                String photmetrIntepr = jsonObject.getString("#text");
                //图像黑白颠倒标记，0：黑白未颠倒；1：黑白已颠倒
                flagInverse = photmetrIntepr;
                if ("MONOCHROME1".equals(photmetrIntepr)) {
                    flag = 1;//（黑白颠倒）
                } else {
                    flag = 0;//（不颠倒）
                }

                // Converts the text to its Photmetr code by exact match; text matching no constant
                // leaves the code at 0, the same as NONE.
                if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_NONE.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_NONE.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME1.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME1.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME2.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME2.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_PALETTECOLOR.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_PALETTECOLOR.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_RGB.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_RGB.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_HSV.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_HSV.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_ARGB.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_ARGB.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_CMYK.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_CMYK.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL_422.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL_422.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_PARTIAL_422.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_PARTIAL_422.getValue());
                }
            }
        }
        // When window and level are both still 0, as when their tags are absent, they are derived
        // from bitsStored. With 12 stored bits, the level becomes 2048 and the window 4096; with
        // bitsStored also 0, they become 0.5 and 1.
        if (imageJson.getWindow() == 0 && imageJson.getLevel() == 0) {
            imageJson.setLevel(Math.pow(2, imageJson.getBitsStored()) / 2);
            imageJson.setWindow(Math.pow(2, imageJson.getBitsStored()));
        }
        // Absent rescale tags default to the identity mapping: slope 1 and intercept 0.
        if (!isExistSlope) {
            imageJson.setSlope(1);
        }
        if (!isExistIntercept) {
            imageJson.setIntercept(0);
        }
        return imageJson;
    }

    /**
     * init passes slope as j, intercept as i, level as c and window as w, together with rawIn as
     * inputData and the freshly allocated rawOut as terminalData.
     */
    private native int JNIDCMRGBInit(int flag, int nCols, int nRows, int nPhotmetrIntepr,
                                     double j, double i, boolean isExistScaleIntercept, double c, double w, int nBitsStored, int nHighBit,
                                     int nBitsAlloc, int nFrames, int nSamplesPerPixel, boolean boPixelRepr, boolean boPlanColor,
                                     byte[] inputData, int[] terminalData);

    private native int JNIDCMPixelValue(int x, int y, int pixelValue);

    /**
     * rescale passes the stored flag, the new center and width, and rawOut as terminalData.
     */
    private native int JNIDCMRGBRescale(int flag, int c, int w, int[] terminalData);

    // GetRGBData()
    private native int GetRGBData(int nRowThumbs, int nColThumbs, int nThumbsWidth, int nThumbsHeight, int nFrameNum,
                                  int nRotation, int byBitCount, byte[] sourceData, int[] terminalData);

    // JNIDCMRGBLocalizerLineGet()
    // 定位线
    private native int JNIDCMRGBLocalizerLineGet(float fImageOrientationPatientA, float fImageOrientationPatientB,
                                                 float fImageOrientationPatientC, float fImageOrientationPatientD, float fImageOrientationPatientE,
                                                 float fImageOrientationPatientF, float fImagePositionA, float fImagePositionB, float fImagePositionC,
                                                 int nCols, int nRows, float fPixelSpacingA, float fPixelSpacingB, float fReferenceImagePositionA,
                                                 float fReferenceImagePositionB, float fReferenceImagePositionC, float fReferenceImageOrientationPatientA,
                                                 float fReferenceImageOrientationPatientB, float fReferenceImageOrientationPatientC,
                                                 float fReferenceImageOrientationPatientD, float fReferenceImageOrientationPatientE,
                                                 float fReferenceImageOrientationPatientF, int nThumbsWidth, int nThumbsHeight, float fThumbNail_PixelSpacingA,
                                                 float fThumbNail_PixelSpacingB, int nThumbsRows, int nThumbsCols, int nXBegin, int nYBegin);
}
