/*
 * Plain holder for the header values that DefaultDicomOperator.formatJson reads from the JSON
 * element list, which init then passes to fitsRawIn and the native initializer. Each field keeps
 * Java's zero default until its tag is seen. After parsing, formatJson fills slope and intercept,
 * and fills level and window when both are zero, so readers see those defaults rather than zero.
 */
package cn.quaderex.libdop;

public class ImageJson {
    //图片帧数
    private int numberOfFrames;
    //每个像素的样本
    private int samplesPerPixel;
    //图片的行数（高）
    private int rows;
    //图片的列数（宽）
    private int columns;
    //每个像素的存储位数
    private int bitsStored;
    //每个像素中像素数据分配的位数（8,16,32）
    private int bitsAllocated;
    //每个像素的最高有效位的位置
    private int highBit;
    //图像像素数据表征
    private boolean pixRepr;
    //多个帧的平面配置模式
    private boolean planConf;
    /**
     * Numeric Photmetr code, not the text; it stays 0, the code of NONE, when the tag is missing
     * or its text matches no constant.
     */
    private int photmetrIntepr;
    //（j）（i）
    private double slope;
    /**
     * formatJson sets slope to 1 and intercept to 0 when the matching tag is absent, so after
     * parsing they hold the identity mapping unless the header gave values.
     */
    private double intercept;
    //（b）Intercept 是否存在
    private boolean rescale;
    //窗位
    private double level;
    //窗强度
    private double window;
    //Largest Image Pixel Value Smallest Image Pixel Value
    private int largestImgPixValue;
    /**
     * Both extremes are 0 when their tag is absent or empty; init copies them into
     * DefaultDicomOperator but does not pass them to the native code.
     */
    private int smallestImgPixValue;

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    public void setNumberOfFrames(int numberOfFrames) {
        this.numberOfFrames = numberOfFrames;
    }

    /**
     * fitsRawIn treats a value below 1 as one sample.
     */
    public int getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public void setSamplesPerPixel(int samplesPerPixel) {
        this.samplesPerPixel = samplesPerPixel;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Also drives the fallback window when level and window are both 0: the window becomes 2 to
     * this power and the level becomes half of that.
     */
    public int getBitsStored() {
        return bitsStored;
    }

    public void setBitsStored(int bitsStored) {
        this.bitsStored = bitsStored;
    }

    /**
     * fitsRawIn skips its size check when this is 0 or less.
     */
    public int getBitsAllocated() {
        return bitsAllocated;
    }

    public void setBitsAllocated(int bitsAllocated) {
        this.bitsAllocated = bitsAllocated;
    }

    public int getHighBit() {
        return highBit;
    }

    public void setHighBit(int highBit) {
        this.highBit = highBit;
    }

    public boolean isPixRepr() {
        return pixRepr;
    }

    public void setPixRepr(boolean pixRepr) {
        this.pixRepr = pixRepr;
    }

    public boolean isPlanConf() {
        return planConf;
    }

    public void setPlanConf(boolean planConf) {
        this.planConf = planConf;
    }

    public int getPhotmetrIntepr() {
        return photmetrIntepr;
    }

    public void setPhotmetrIntepr(int photmetrIntepr) {
        this.photmetrIntepr = photmetrIntepr;
    }

    public double getSlope() {
        return slope;
    }

    public void setSlope(double slope) {
        this.slope = slope;
    }

    public double getIntercept() {
        return intercept;
    }

    public void setIntercept(double intercept) {
        this.intercept = intercept;
    }

    public boolean isRescale() {
        return rescale;
    }

    public void setRescale(boolean rescale) {
        this.rescale = rescale;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public double getWindow() {
        return window;
    }

    public void setWindow(double window) {
        this.window = window;
    }

    public int getLargestImgPixValue() {
        return largestImgPixValue;
    }

    public void setLargestImgPixValue(int largestImgPixValue) {
        this.largestImgPixValue = largestImgPixValue;
    }

    public int getSmallestImgPixValue() {
        return smallestImgPixValue;
    }

    public void setSmallestImgPixValue(int smallestImgPixValue) {
        this.smallestImgPixValue = smallestImgPixValue;
    }

    /**
     * Lists every field on one line for logging; it follows declaration order except that
     * photmetrIntepr comes third.
     */
    @Override
    public String toString() {
        return "ImageJson{" +
                "numberOfFrames=" + numberOfFrames +
                ", samplesPerPixel=" + samplesPerPixel +
                ", photmetrIntepr=" + photmetrIntepr +
                ", rows=" + rows +
                ", columns=" + columns +
                ", bitsStored=" + bitsStored +
                ", bitsAllocated=" + bitsAllocated +
                ", highBit=" + highBit +
                ", pixRepr=" + pixRepr +
                ", planConf=" + planConf +
                ", slope=" + slope +
                ", intercept=" + intercept +
                ", rescale=" + rescale +
                ", level=" + level +
                ", window=" + window +
                ", largestImgPixValue=" + largestImgPixValue +
                ", smallestImgPixValue=" + smallestImgPixValue +
                '}';
    }
}
