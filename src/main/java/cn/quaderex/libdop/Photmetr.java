/*
 * Maps each photometric interpretation text to the integer code that formatJson stores in
 * ImageJson and init passes to the native initializer. Matching uses exact, case-sensitive
 * equality against getText. The codes run from 0 to 10 in declaration order.
 */
package cn.quaderex.libdop;

/**
 * 图像解译类型
 */
public enum Photmetr {

    DCMRGB_PHOTMETR_INTEPR_NONE("NONE", 0), //无图像解释信息。
    DCMRGB_PHOTMETR_INTEPR_MONOCHROME1("MONOCHROME1", 1), //单色图，黑白颠倒。
    DCMRGB_PHOTMETR_INTEPR_MONOCHROME2("MONOCHROME2", 2), //单色图。
    DCMRGB_PHOTMETR_INTEPR_PALETTECOLOR("PALETTECOLOR", 3), //调色板彩色图。
    DCMRGB_PHOTMETR_INTEPR_RGB("RGB", 4), //RGB图
    DCMRGB_PHOTMETR_INTEPR_HSV("HSV", 5), //HSV图
    DCMRGB_PHOTMETR_INTEPR_ARGB("ARGB", 6), //ARGB图
    DCMRGB_PHOTMETR_INTEPR_CMYK("CMYK", 7), //CMYK 图
    DCMRGB_PHOTMETR_INTEPR_YBR_FULL("YBR_FULL", 8), //YBR_FULL 图
    DCMRGB_PHOTMETR_INTEPR_YBR_FULL_422("YBR_FULL_422", 9), //YBR_FULL_422 图
    DCMRGB_PHOTMETR_INTEPR_YBR_PARTIAL_422("YBR_PARTIAL_422", 10); //YBR_PARTIAL_422 图

    private String text;
    private int value;

    Photmetr(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Photmetr{" +
                "text='" + text + '\'' +
                ", value=" + value +
                '}';
    }
}
