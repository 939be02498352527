/*
 * Holds the same envelope as ResportBodyBean minus its version field. A top-level Code sits with
 * one ResultBean, which carries a lowercase code, a connectType string and a list of ObjListBean
 * records of sixteen String fields. Values pass in through setters and out through getters
 * unchanged, with no validation, parsing or derived state.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

public class SeriesBean {

    /**
     * The capitalised names give this outer pair fields distinct from the inner code, so setting
     * one leaves the other untouched.
     */
    private ResultBean Result;
    private String Code;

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
     * Nested result. Its objList starts null and is returned by reference, so a caller that edits
     * the returned list edits this object's list.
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
         * Keeps the given list itself rather than a copy; passing null resets the field to null.
         */
        public void setObjList(List<ObjListBean> objList) {
            this.objList = objList;
        }

        /**
         * Has the same sixteen field names as ResportBodyBean.ResultBean.ObjListBean but is a
         * separate type, so records move between the two only by copying field by field.
         */
        public static class ObjListBean {

            /**
             * All fields are Strings left null until set, and none is checked against any format,
             * so sorting on them orders by characters.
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
             * Returns the stored text as given, never converted to a number here.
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

            /**
             * Nothing checks that seriesId values are unique across the objList records.
             */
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

            /**
             * Returns null when the record was never given a value for this field.
             */
            public String getChkTime() {
                return chkTime;
            }

            /**
             * No format check is made, so any text, including an empty string or null, is stored
             * as is.
             */
            public void setChkTime(String chkTime) {
                this.chkTime = chkTime;
            }
        }
    }
}
