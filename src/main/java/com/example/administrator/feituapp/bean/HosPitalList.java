/*
 * Holds a study-list response: Code is the answer code and Result.objList carries one ObjListBean
 * per study. Parsers fill the fields directly by name, and the setters let other code build or
 * copy items by hand. Only the item class is Serializable, which is what passing an item as an
 * extra requires.
 */
package com.example.administrator.feituapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the study list (studies?), parsed by Retrofit and by hand from the raw body of
 * pat/list?. Favourites and scanned QR codes are copied into its items, and an item travels to
 * the detail screen as the Serializable extra "patient".
 */
public class HosPitalList {

    /**
     * Field names are the JSON keys, so "Code" and "Result" keep their capital letters; Code stays
     * null when the answer has none.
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
         * Null when the answer has no objList, which readers must tell apart from an empty list.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * One study. gender and age must be strings, "" when unknown, because the list rows call
         * equals on them; chkTime is "yyyy-MM-dd HH:mm:ss". start, size, page and studyCount are
         * numbers, and fouce is 1 when the study is followed, 0 when not.
         */
        public static class ObjListBean implements Serializable {

            /**
             * Every field is a String or an int, so the whole item can be serialized. No
             * serialVersionUID is declared, so Java derives one from the class shape; adding or
             * removing a field changes it, and a copy written before that change then fails to
             * read back with InvalidClassException.
             */
            private String id;
            private String patId;
            private String studyId;
            private String hsStudyId;
            private String clinicId;
            private String name;
            /**
             * Parsing leaves gender and age null when their keys are absent, so an item built by
             * hand should set them to "" instead of leaving them unset.
             */
            private String gender;
            private String age;
            private String patientNo;
            private String checkNo;
            private String type;
            private String chkTime;
            private String beginDate;
            private String endDate;
            private String hospitalId;
            private String hospitalName;
            private String connectType;
            private String patSource;
            /**
             * int fields read 0 when their keys are absent, and a string value that is not a
             * number makes the parse of the whole answer fail.
             */
            private int studyCount;
            private int start;
            private int size;
            private int page;
            private int fouce;

            public String getId() {
                return id;
            }

            /**
             * No equals is defined, so two items count as equal only when they are the same
             * object; a list lookup such as contains finds an item only by identity.
             */
            public void setId(String id) {
                this.id = id;
            }

            public String getPatId() {
                return patId;
            }

            public void setPatId(String patId) {
                this.patId = patId;
            }

            public String getStudyId() {
                return studyId;
            }

            public void setStudyId(String studyId) {
                this.studyId = studyId;
            }

            public String getHsStudyId() {
                return hsStudyId;
            }

            public void setHsStudyId(String hsStudyId) {
                this.hsStudyId = hsStudyId;
            }

            public void setClinicId(String clinicId) {
                this.clinicId = clinicId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getGender() {
                return gender;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getPatientNo() {
                return patientNo;
            }

            public void setPatientNo(String patientNo) {
                this.patientNo = patientNo;
            }

            public String getCheckNo() {
                return checkNo;
            }

            public void setCheckNo(String checkNo) {
                this.checkNo = checkNo;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getChkTime() {
                return chkTime;
            }

            /**
             * chkTime is stored exactly as given, and nothing here checks its format.
             */
            public void setChkTime(String chkTime) {
                this.chkTime = chkTime;
            }

            public void setBeginDate(String beginDate) {
                this.beginDate = beginDate;
            }

            public void setEndDate(String endDate) {
                this.endDate = endDate;
            }

            public String getHospitalId() {
                return hospitalId;
            }

            public void setHospitalId(String hospitalId) {
                this.hospitalId = hospitalId;
            }

            public String getHospitalName() {
                return hospitalName;
            }

            public void setHospitalName(String hospitalName) {
                this.hospitalName = hospitalName;
            }

            public String getConnectType() {
                return connectType;
            }

            public void setConnectType(String connectType) {
                this.connectType = connectType;
            }

            public String getPatSource() {
                return patSource;
            }

            public void setPatSource(String patSource) {
                this.patSource = patSource;
            }

            public void setStudyCount(int studyCount) {
                this.studyCount = studyCount;
            }

            public int getStart() {
                return start;
            }

            /**
             * start, size and page have no range checks, so zero or a negative value is stored as
             * given.
             */
            public void setStart(int start) {
                this.start = start;
            }

            public int getSize() {
                return size;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public void setPage(int page) {
                this.page = page;
            }

            public int getFouce() {
                return fouce;
            }

            public void setFouce(int fouce) {
                this.fouce = fouce;
            }
        }
    }
}
