/*
 * Holds the answer to a study lookup as Gson fills it. Each field is set by matching its JSON key,
 * so every field name, including the capitalised Result, must stay spelled as the server sends it.
 * There are only getters, so callers read the parsed tree but never change it.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of a scanned study (studies/{id}/qrInfo); only the first item of objList is used.
 */
public class QrInfoBean {

    /**
     * A missing Result key leaves this null, and reading objList through it then throws.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * Null if the key is absent and empty if the server sends an empty array; in both cases
         * there is no item 0 to read.
         */
        private List<PatListBean> objList;

        public List<PatListBean> getObjList() {
            return objList;
        }

        /**
         * The scanned patient and study, with the same keys as a HosPitalList item; the hospital id
         * is taken from the code, not from here.
         */
        public static class PatListBean {

            /**
             * Every value except page is kept as text, so values such as age or chkTime reach
             * callers exactly as the server wrote them.
             */
            private String id;
            private String studyId;
            private String hsStudyId;
            private String clinicId;
            private String name;
            private String gender;
            private String age;
            private String patientNo;
            private String checkNo;
            private String type;
            private String chkTime;
            private String beginDate;
            private String endDate;
            private String hospitalName;
            private String connectType;
            private String patSource;
            /**
             * The one numeric field: Gson fills it from a JSON number and leaves it 0 when the key
             * is missing.
             */
            private int page;

            public String getId() {
                return id;
            }

            public String getStudyId() {
                return studyId;
            }

            public String getHsStudyId() {
                return hsStudyId;
            }

            public String getClinicId() {
                return clinicId;
            }

            public String getName() {
                return name;
            }

            public String getGender() {
                return gender;
            }

            public String getAge() {
                return age;
            }

            public String getPatientNo() {
                return patientNo;
            }

            public String getCheckNo() {
                return checkNo;
            }

            public String getType() {
                return type;
            }

            public String getChkTime() {
                return chkTime;
            }

            public String getBeginDate() {
                return beginDate;
            }

            public String getEndDate() {
                return endDate;
            }

            public String getHospitalName() {
                return hospitalName;
            }

            public String getConnectType() {
                return connectType;
            }

            public String getPatSource() {
                return patSource;
            }

            public int getPage() {
                return page;
            }
        }
    }
}
