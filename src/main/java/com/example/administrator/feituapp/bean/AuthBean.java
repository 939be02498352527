package com.example.administrator.feituapp.bean;

/**
 * Answer of user/auth and user/update; callers only check the HTTP status and touch Result without
 * reading it, so Result takes whatever JSON value the server sends.
 */
public class AuthBean {

    /**
     * Declared as Object, so any JSON value, or none, parses without error.
     */
    private Object Result;

    public Object getResult() {
        return Result;
    }
}
