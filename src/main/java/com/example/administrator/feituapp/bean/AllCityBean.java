package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the city and district lists (area/list?parentId=..&type=2 or 3).
 */
public class AllCityBean {

    /**
     * Gson matches the JSON key by field name, so this field must stay spelled "Result" with a
     * capital R.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * id is sent as parentId for the next level and as areaId for the hospital list.
         */
        public static class ObjListBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
