/*
 * Validates an ID number by length. 18 characters are checked with a weighted mod-11 check
 * character. 15 characters are checked only by whether the embedded yyMMdd birth date is a real
 * calendar date. Any other length fails.
 */
package com.example.administrator.feituapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 校验身份证号码
 */
public class JudgeCardUtils {
    //前17位的加权因子
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    //加权和除以11的余数对应的校验码
    private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18位：前17位数字加校验码(GB 11643)；15位：全部数字且出生日期(yyMMdd)合法
     *
     * @param id 身份证号码
     * @return 是否合法
     */
    public static boolean isLegalId(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == 18) {
            if (!id.matches("\\d{17}[0-9Xx]")) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Weighted sum of the first 17 characters; the regex above guarantees each is a
                // digit 0-9.
                sum += (id.charAt(i) - '0') * WEIGHT[i];
            }
            // The remainder 0..10 indexes CHECK_CODE, so remainder 2 requires 'X'. toUpperCase
            // lets a lowercase 'x' pass too.
            return CHECK_CODE[sum % 11] == Character.toUpperCase(id.charAt(17));
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return false;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            format.setLenient(false);
            try {
                // Characters 7-12 hold the yyMMdd birth date, and "19" is prefixed to make a
                // four-digit year. Non-lenient parsing rejects values such as month 13 or day 32.
                format.parse("19" + id.substring(6, 12));
                return true;
            } catch (ParseException e) {
                return false;
            }
        }
        return false;
    }
}
