package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the series of a study (studies/{studyId}/series?).
 */
public class SeriesRePortBean {

    /**
     * Gson matches keys to field names as written, so Result keeps its capital.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * Null when the key is missing; the caller checks before looping.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * imageCount is text that must parse as an integer, since the screen adds the counts up;
         * iconKey names the series thumbnail.
         */
        public static class ObjListBean {

            private String id;
            private String seriesId;
            private String seriesDesc;
            private String seriesTime;
            /**
             * Text that is parsed when the counts are summed; null or non-digit text fails there,
             * not during parsing.
             */
            private String imageCount;
            /**
             * Names the thumbnail of this series, not a URL.
             */
            private String iconKey;

            public String getId() {
                return id;
            }

            public String getSeriesId() {
                return seriesId;
            }

            public String getSeriesDesc() {
                return seriesDesc;
            }

            public String getSeriesTime() {
                return seriesTime;
            }

            public String getImageCount() {
                return imageCount;
            }

            public String getIconKey() {
                return iconKey;
            }
        }
    }
}
