package com.example.administrator.feituapp.update;

import java.util.List;

/**
 * Gson model of the latest app version (version/versions?); only the first item of objList is
 * read.
 */
public class UpdateAppInfo {

    /**
     * The field name must stay "Result" with a capital R. Gson matches by field name, so renaming
     * it leaves the result null.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * This is null when the JSON has no objList. It can also be empty, so check before reading
         * the first item.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * appVersion is dotted ("2.3.0") and compared part by part with the installed versionName;
         * appDownload is the APK URL.
         */
        public static class ObjListBean {

            private String appVersion;
            private String appDownload;

            public String getAppVersion() {
                return appVersion;
            }

            public String getAppDownload() {
                return appDownload;
            }
        }
    }
}
