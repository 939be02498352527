/*
 * Describes a favourites response for JSON parsing: a Result wrapper holds objList, whose items
 * carry the study fields. The classes have only getters, so their values come only from the parser
 * writing the fields directly.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the favourites list (studies/queryfavor?), parsed by hand after Code is checked;
 * each item is copied field by field into a HosPitalList item.
 */
public class FavListBean {

    /**
     * With default field naming the field name is the JSON key, so this field must stay "Result"
     * with a capital R to be filled.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        /**
         * Stays null when the answer has no objList, so readers must check it before iterating.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * Same keys and types as HosPitalList's item; patId is the patient key the series request
         * uses for favourites.
         */
        public static class ObjListBean {

            /**
             * These fields mirror HosPitalList's item one for one. A field added there needs a
             * matching field and getter here before favourites can carry it.
             */
            private String id;
            private String patId;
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
            /**
             * beginDate and endDate are kept as the text the server sent; nothing in this class
             * parses them.
             */
            private String beginDate;
            private String endDate;
            private String hospitalId;
            private String hospitalName;
            private String connectType;
            private String patSource;
            /**
             * The int fields read 0 when their keys are absent, so a missing fouce looks the same
             * as a study that is not followed.
             */
            private int studyCount;
            private int start;
            private int size;
            private int page;
            private int fouce;

            public String getId() {
                return id;
            }

            public String getPatId() {
                return patId;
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

            public String getHospitalId() {
                return hospitalId;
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

            public int getStudyCount() {
                return studyCount;
            }

            public int getStart() {
                return start;
            }

            public int getSize() {
                return size;
            }

            public int getPage() {
                return page;
            }

            public int getFouce() {
                // The spelling "fouce" is the JSON key, so renaming the field would leave it at 0.
                return fouce;
            }
        }
    }
}
