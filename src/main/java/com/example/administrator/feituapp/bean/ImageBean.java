package com.example.administrator.feituapp.bean;

/**
 * Answer of an image upload; Result is the storage key of the uploaded file.
 */
public class ImageBean {

    /**
     * A String, so a non-string Result in the JSON makes Gson fail to parse the upload answer.
     */
    private String Result;

    public String getResult() {
        return Result;
    }
}
