package com.example.administrator.feituapp.bean;

/**
 * Shared answer shape for calls whose payload is one string in Result: a token, a file URL or a
 * key.
 */
public class TokenBean {

    private String Code;
    /**
     * Its meaning depends on which call returned it; read it only after checking Code.
     */
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
