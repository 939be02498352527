package com.example.administrator.feituapp.bean;

/**
 * Answer type of SmsLoginCallBack.getSmsLoginCallData (user/login?); no screen makes that call or
 * reads a key of it.
 */
public class SmsLoginBean {
}
