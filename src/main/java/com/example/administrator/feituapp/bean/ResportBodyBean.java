/*
 * Holds a two-level result envelope: top-level Code and version strings with one ResultBean. That
 * ResultBean carries its own lowercase code, a connectType string and a list of ObjListBean
 * records. Each record is sixteen String fields reached through plain getters and setters, with no
 * derived values, validation or parsing. Data flows inward only through setters and outward only
 * through getters.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

public class ResportBodyBean {

    /**
     * The capitalised names Result and Code differ from the inner result's lowercase code, so the
     * two codes are separate values that nothing keeps in step.
     */
    private ResultBean Result;
    private String Code;
    /**
     * This field is lowercase version, unlike the capitalised Version field of SmartfilmBean, so
     * the two classes do not share that name.
     */
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public ResultBean getResult() {
        return Result;
    }

    public void setResult(ResultBean Result) {
        this.Result = Result;
    }

    /**
     * Nested result with its own code; objList stays null until set, so callers must check it
     * before iterating.
     */
    public static class ResultBean {

        private String code;
        private String connectType;
        private List<ObjListBean> objList;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getConnectType() {
            return connectType;
        }

        public void setConnectType(String connectType) {
            this.connectType = connectType;
        }

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * Stores the caller's list reference without copying, so later changes to that list are
         * seen through getObjList.
         */
        public void setObjList(List<ObjListBean> objList) {
            this.objList = objList;
        }

        /**
         * Its sixteen field names match SeriesBean.ResultBean.ObjListBean one for one. The two are
         * still distinct types, so a record of one cannot be used where the other is expected
         * without copying each field.
         */
        public static class ObjListBean {

            /**
             * Every field is a String with no format check, so comparing or sorting records by any
             * of them compares text character by character.
             */
            private String clinicId;
            private String name;
            private String srCount;
            private String chkNo;
            private String chkType;
            private String chkPart;
            private String chkTime;
            private String reviewTime;
            private String finding;
            private String conclusion;
            private String reportDoctor;
            private String reviewDoctor;
            private String seriesId;
            private String seriesTime;
            private String seriesDesc;
            private String patSource;

            public String getClinicId() {
                return clinicId;
            }

            public void setClinicId(String clinicId) {
                this.clinicId = clinicId;
            }

            public String getReportDoctor() {
                return reportDoctor;
            }

            public void setReportDoctor(String reportDoctor) {
                this.reportDoctor = reportDoctor;
            }

            public String getSeriesTime() {
                return seriesTime;
            }

            public void setSeriesTime(String seriesTime) {
                this.seriesTime = seriesTime;
            }

            public String getChkNo() {
                return chkNo;
            }

            public void setChkNo(String chkNo) {
                this.chkNo = chkNo;
            }

            public String getReviewDoctor() {
                return reviewDoctor;
            }

            public void setReviewDoctor(String reviewDoctor) {
                this.reviewDoctor = reviewDoctor;
            }

            public String getSeriesDesc() {
                return seriesDesc;
            }

            public void setSeriesDesc(String seriesDesc) {
                this.seriesDesc = seriesDesc;
            }

            /**
             * Like every getter in this record, it returns null for a field that was never set,
             * not an empty string.
             */
            public String getSrCount() {
                return srCount;
            }

            public void setSrCount(String srCount) {
                this.srCount = srCount;
            }

            public String getChkType() {
                return chkType;
            }

            public void setChkType(String chkType) {
                this.chkType = chkType;
            }

            public String getFinding() {
                return finding;
            }

            public void setFinding(String finding) {
                this.finding = finding;
            }

            public String getSeriesId() {
                return seriesId;
            }

            public void setSeriesId(String seriesId) {
                this.seriesId = seriesId;
            }

            public String getConclusion() {
                return conclusion;
            }

            public void setConclusion(String conclusion) {
                this.conclusion = conclusion;
            }

            public String getChkPart() {
                return chkPart;
            }

            public void setChkPart(String chkPart) {
                this.chkPart = chkPart;
            }

            public String getPatSource() {
                return patSource;
            }

            public void setPatSource(String patSource) {
                this.patSource = patSource;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getReviewTime() {
                return reviewTime;
            }

            public void setReviewTime(String reviewTime) {
                this.reviewTime = reviewTime;
            }

            public String getChkTime() {
                return chkTime;
            }

            /**
             * Accepts any text, including null, with no format check.
             */
            public void setChkTime(String chkTime) {
                this.chkTime = chkTime;
            }
        }
    }
}
