package com.example.administrator.feituapp.bean;

/**
 * One DICOM header element: tag is the eight-digit group and element ("00100010"), info its text.
 */
public class Info {

    /**
     * Kept as text so the leading zeros of a tag such as "00100010" survive.
     */
    private String tag;
    private String info;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
