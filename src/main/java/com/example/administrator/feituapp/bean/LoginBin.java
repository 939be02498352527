package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the user/login answer, parsed both by Retrofit and by hand from the raw body;
 * Code and Result keep their capitals, every key inside Result is lowercase-first.
 */
public class LoginBin {

    /**
     * Gson matches keys to field names as written, so renaming Code or Result to camel case would
     * leave them null.
     */
    private String Code;
    private ResultBean Result;

    public String getCode() {
        return Code;
    }

    public ResultBean getResult() {
        return Result;
    }

    /**
     * The signed-in doctor; every value is text, including ids and flags, because callers store
     * them as strings.
     */
    public static class ResultBean {

        /**
         * Gson sets only the keys it finds; any key missing from the answer leaves its field null.
         */
        private String id;
        private String name;
        private String mobile;
        private String password;
        private String idNo;
        private String token;
        private String photoKey;
        private String idKey;
        private String certificateKey;
        private String ownHospital;
        private String ownHospitalId;
        /**
         * The hospital's "u" id, the one the related-hospital list uses as id; ownHospitalId is
         * the plain hospital id.
         */
        private String ownHospitaluId;
        private String ownSection;
        private String ownSectionId;
        private String ownSectionType;
        private String positionalTitle;
        private String positionalTitleId;
        /**
         * Related hospital ids joined with "@".
         */
        private String releHospital;
        private String hsDelFlag;
        private String connectType;
        private String updateDate;
        private String skill;
        private String introduce;
        private String cloudType;
        private String authenticationFlag;
        private String auditingStatus;
        /**
         * Callers read size() without a null check, so the key must be present.
         */
        private List<HpListBean> hpList;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPassword() {
            return password;
        }

        public String getIdNo() {
            return idNo;
        }

        public String getToken() {
            return token;
        }

        public String getPhotoKey() {
            return photoKey;
        }

        public String getIdKey() {
            return idKey;
        }

        public String getCertificateKey() {
            return certificateKey;
        }

        public String getOwnHospital() {
            return ownHospital;
        }

        public String getOwnHospitalId() {
            return ownHospitalId;
        }

        /**
         * Not interchangeable with getOwnHospitalId: this is the "u" id that matches
         * HpListBean.getId, not hsId.
         */
        public String getOwnHospitaluId() {
            return ownHospitaluId;
        }

        public String getOwnSection() {
            return ownSection;
        }

        public String getOwnSectionId() {
            return ownSectionId;
        }

        public String getOwnSectionType() {
            return ownSectionType;
        }

        public String getPositionalTitle() {
            return positionalTitle;
        }

        public String getPositionalTitleId() {
            return positionalTitleId;
        }

        /**
         * Callers split this on "@"; a single related hospital has no separator.
         */
        public String getReleHospital() {
            return releHospital;
        }

        public String getHsDelFlag() {
            return hsDelFlag;
        }

        public String getConnectType() {
            return connectType;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getSkill() {
            return skill;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getCloudType() {
            return cloudType;
        }

        public String getAuthenticationFlag() {
            return authenticationFlag;
        }

        public String getAuditingStatus() {
            return auditingStatus;
        }

        /**
         * Returns the parsed list itself, so a caller that changes it changes this bean.
         */
        public List<HpListBean> getHpList() {
            return hpList;
        }

        /**
         * One related hospital: id is its "u" id, hsId the hospital id that keys its cloudType.
         */
        public static class HpListBean {

            /**
             * id and hsId are different ids of the same hospital; compare ownHospitaluId with id
             * and ownHospitalId with hsId.
             */
            private String id;
            private String hsId;
            private String name;
            /**
             * Belongs to this related hospital, looked up by hsId; the doctor's own value is
             * ResultBean's cloudType.
             */
            private String cloudType;

            public String getId() {
                return id;
            }

            public String getHsId() {
                return hsId;
            }

            public String getName() {
                return name;
            }

            public String getCloudType() {
                return cloudType;
            }
        }
    }
}
