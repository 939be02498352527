/*
 * Checks that the whole string is an 11-digit mobile number, first digit 1 and second 3-9; matches
 * requires the entire string to fit the pattern.
 */
package com.example.administrator.feituapp.utils;

/**
 * 判断手机号码
 */
public class JuDgeNumberUtils {

    /**
     * 大陆手机号：1开头，第二位3-9，共11位数字
     */
    public static boolean isPhone(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
