package com.example.administrator.feituapp.bean;

/**
 * Answer of setting the password of a newly signed-up number; only Code is read ("N0002" is
 * success).
 */
public class PwdResFbean {

    /**
     * Success only when this equals "N0002"; null or any other value is failure.
     */
    private String Code;

    public String getCode() {
        return Code;
    }
}
