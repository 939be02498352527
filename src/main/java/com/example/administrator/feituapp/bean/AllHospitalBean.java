package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * Gson model of the hospital lists (hospital? and hps/list?); the items are also built by hand from
 * the login result and shared through MyApplication and EventBus.
 */
public class AllHospitalBean {

    /**
     * Gson matches the JSON key by field name, so this field must stay spelled "Result" with a
     * capital R.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {

        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * id is the hospital's "u" id, which the related-hospital string is built from; hsId is the
         * plain hospital id used to look up its sections.
         */
        public static class ObjListBean {

            private String id;
            private String hsId;
            private String name;

            public String getId() {
                return id;
            }

            /**
             * Setters exist for items built by hand. Gson fills the fields directly.
             */
            public void setId(String id) {
                this.id = id;
            }

            public String getHsId() {
                return hsId;
            }

            public void setHsId(String hsId) {
                this.hsId = hsId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * The shared hospital list is kept free of repeats with contains, remove and
             * containsAll, and a server item must match the one built from the login result, which
             * has no hsId; so two items are the same hospital when their ids are equal.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof ObjListBean)) {
                    return false;
                }
                ObjListBean other = (ObjListBean) o;
                // hsId and name are ignored. Two items with null ids are equal to each other.
                return id != null ? id.equals(other.id) : other.id == null;
            }

            @Override
            public int hashCode() {
                // This matches equals. Changing id with setId while the item sits in a hash-based
                // collection makes it impossible to find there.
                return id != null ? id.hashCode() : 0;
            }
        }
    }
}
