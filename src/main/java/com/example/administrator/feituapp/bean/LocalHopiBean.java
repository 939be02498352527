package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the sections of a hospital (hospital?hospitalId=..); the chosen item is posted on
 * EventBus to the profile screen.
 */
public class LocalHopiBean {

    /**
     * Gson matches keys to field names as written, so Code and Result keep their capitals or they
     * stay null.
     */
    private String Code;
    private ResultBean Result;

    public String getCode() {
        return Code;
    }

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * Null when the answer has no objList key.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * type is the section type ("2" or "3") that selects which title list applies.
         */
        public static class ObjListBean {

            private String id;
            private String name;
            private String type;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }
        }
    }
}
