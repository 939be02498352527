package com.example.administrator.feituapp.bean;

/**
 * Answer of the SMS-code and password-change calls; it is also posted on EventBus as is. Result
 * carries the code that was sent, which the code screen compares with the typed one.
 */
public class MessBean {

    private String Code;
    /**
     * Kept as text so the check against the typed code compares string with string.
     */
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
