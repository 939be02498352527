package com.example.administrator.feituapp.bean;

/**
 * Answer type of pat/series? in PatSeriesCallBack; no screen makes that call or reads a key of it.
 */
public class PatSeriesBean {
}
