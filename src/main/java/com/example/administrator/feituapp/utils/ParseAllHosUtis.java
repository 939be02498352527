/*
 * Deserializes a JSON array into a list of AllAreaBean with Gson, using a TypeToken so the generic
 * element type survives erasure.
 */
package com.example.administrator.feituapp.utils;

import com.example.administrator.feituapp.bean.AllAreaBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class ParseAllHosUtis {
    /**
     * 将Json格式的数据解析成AllAreaBean列表.
     * @param jsonData  Json格式的数据.
     * @return  AllAreaBean列表.
     */
    public static ArrayList<AllAreaBean> parseAreasFromJson(String jsonData) {
        ArrayList<AllAreaBean> allAreas = null;

        Type datasObjectsType = new TypeToken<ArrayList<AllAreaBean>>(){}.getType();

        Gson gson = new Gson();

        // fromJson returns null for null or empty input, and the next line then throws
        // NullPointerException; malformed JSON throws JsonSyntaxException.
        allAreas = gson.fromJson(jsonData, datasObjectsType);

        Iterator<AllAreaBean> iterator = allAreas.iterator();
        while (iterator.hasNext()) {
            AllAreaBean allAreaBean = iterator.next();
        }

        return allAreas;
    }
}
