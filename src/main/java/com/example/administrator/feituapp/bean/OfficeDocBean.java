package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the positional titles (role?type=..); the chosen item is posted on EventBus to the
 * profile screen.
 */
public class OfficeDocBean {

    /**
     * Only Result is mapped; Gson skips the other keys of the answer, Code included.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * Null when the key is missing.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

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
