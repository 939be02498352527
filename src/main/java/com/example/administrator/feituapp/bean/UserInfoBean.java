package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of a doctor's profile (user/info/{id}); the fields are shown only when Code is
 * "N0000".
 */
public class UserInfoBean {

    /**
     * Result is shown only when this equals "N0000"; with any other value the fields may be null.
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

        private String name;
        private String ownHospital;
        private String ownSection;
        private String skill;
        private String introduce;
        /**
         * Only its size is read, so it must be present; an empty list means no related hospital.
         */
        private List<HpListBean> hpList;

        public String getName() {
            return name;
        }

        public String getOwnHospital() {
            return ownHospital;
        }

        public String getOwnSection() {
            return ownSection;
        }

        public String getSkill() {
            return skill;
        }

        public String getIntroduce() {
            return introduce;
        }

        public List<HpListBean> getHpList() {
            return hpList;
        }

        /**
         * A related hospital; only counted, so none of its keys are read.
         */
        public static class HpListBean {
        }
    }
}
