package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the images of one series (series/{seriesId}/image), in display order.
 */
public class ImaBean {

    /**
     * Gson matches the JSON key by field name, so this field must stay spelled "Result" with a
     * capital R.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * The list order is the display order, so it must not be sorted.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * frame is the frame count as text; more than 1 means a multi-frame image.
         */
        public static class ObjListBean {

            private String imageId;
            private String rawKey;
            /**
             * Kept as text and null when absent. It must be parsed to a number before comparing
             * with 1.
             */
            private String frame;

            public String getImageId() {
                return imageId;
            }

            public String getRawKey() {
                return rawKey;
            }

            public String getFrame() {
                return frame;
            }
        }
    }
}
