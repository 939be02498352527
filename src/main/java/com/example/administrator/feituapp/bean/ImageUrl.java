package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the file URLs of one image (instance/new/{key}); only the first item of objList is
 * read, and only the URLs the requestType asked for need to be filled.
 */
public class ImageUrl {

    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * Only index 0 is read. An empty or null list means no URLs came back.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * Download URLs: icon is the 7z-packed series thumbnail, json the DICOM header as JSON,
         * raw the pixel data, jpeg a rendered picture and cloudReport the report PDF.
         */
        public static class ObjListBean {

            /**
             * URLs the requestType did not ask for may be null, so each must be checked before it
             * is downloaded.
             */
            private String icon;
            private String json;
            private String raw;
            private String jpeg;
            private String cloudReport;

            public String getIcon() {
                return icon;
            }

            public String getJson() {
                return json;
            }

            public String getRaw() {
                return raw;
            }

            public String getJpeg() {
                return jpeg;
            }

            public String getCloudReport() {
                return cloudReport;
            }
        }
    }
}
