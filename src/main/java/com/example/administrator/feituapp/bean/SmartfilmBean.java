/*
 * Holds a result envelope whose fields are public, so callers may read and write them directly as
 * well as through the record getters and setters. A top-level Code and Version sit with one
 * ResultBean, which carries code, connectType, an int count and a list of ObjListBean image
 * records. Only the innermost records have accessor methods.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

public class SmartfilmBean {

    public ResultBean Result;
    public String Code;
    public String Version;

    public static class ResultBean {

        public String code;
        public String connectType;
        /**
         * An int that reads 0 when never set and is stored apart from objList, so nothing makes it
         * equal objList.size(); callers should not assume the two agree.
         */
        public int count;
        public List<ObjListBean> objList;

        public static class ObjListBean {

            public String imageCount;
            public String rawKey;
            public String imageId;
            public String seriesTime;
            public String seriesDesc;
            public String studyId;
            public String iconKey;
            /**
             * The only int in a record, so an unset id reads as 0, not null, and cannot be told
             * apart from a real 0.
             */
            public int id;
            public String seriesId;
            public String frame;

            public String getImageCount() {
                return imageCount;
            }

            public void setImageCount(String imageCount) {
                this.imageCount = imageCount;
            }

            public String getRawKey() {
                return rawKey;
            }

            public void setRawKey(String rawKey) {
                this.rawKey = rawKey;
            }

            public String getImageId() {
                return imageId;
            }

            public void setImageId(String imageId) {
                this.imageId = imageId;
            }

            public String getSeriesTime() {
                return seriesTime;
            }

            public void setSeriesTime(String seriesTime) {
                this.seriesTime = seriesTime;
            }

            public String getSeriesDesc() {
                return seriesDesc;
            }

            public void setSeriesDesc(String seriesDesc) {
                this.seriesDesc = seriesDesc;
            }

            public String getStudyId() {
                return studyId;
            }

            public void setStudyId(String studyId) {
                this.studyId = studyId;
            }

            public String getIconKey() {
                return iconKey;
            }

            public void setIconKey(String iconKey) {
                this.iconKey = iconKey;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getSeriesId() {
                return seriesId;
            }

            public void setSeriesId(String seriesId) {
                this.seriesId = seriesId;
            }

            public String getFrame() {
                return frame;
            }

            /**
             * Because the fields are public, assigning frame directly bypasses this setter. The
             * setter adds no checks, so both paths give the same result.
             */
            public void setFrame(String frame) {
                this.frame = frame;
            }
        }
    }
}
