/*
 * Keeps a shared static map of query parameters and serializes it to JSON with Gson. setMap must
 * run before getMap, or getMap returns "{}" for the empty map.
 */
package com.example.administrator.feituapp.utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JsonUtil {
    static Map map = new HashMap();

    public static void setMap(){
        map.put("hospitalId", "10001211");
        map.put("patientNo", "");
        map.put("checkNo", "");
        map.put("beginDate", "");
        map.put("endDate", "");
        map.put("type", "");
        map.put("clinicId", "");
        map.put("patSource", "");
        map.put("start", "0");
    }

    public static String getMap(){
        Gson gson = new Gson();
        return gson.toJson(map);
    }

}
