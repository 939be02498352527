package com.example.administrator.feituapp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a JSON payload; Gson fills fields by reflection, so only field names and
 * SerializedName values bind keys, never the getter names.
 */
public class JsonBean {

    /**
     * Capitalised field name is the JSON key as written; renaming it breaks the binding unless a
     * SerializedName with the old key is added.
     */
    private String ObjectUID;
    private String hospital;
    /**
     * Stays null when the key is absent; callers must check before iterating.
     */
    private List<ListBean> list;

    public String getObjectUID() {
        return ObjectUID;
    }

    public void setObjectUID(String ObjectUID) {
        this.ObjectUID = ObjectUID;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry of list; its only payload sits under the key "data-set".
     */
    public static class ListBean {

        /**
         * A hyphen cannot appear in a Java name, so the key is mapped explicitly here.
         */
        @SerializedName("data-set")
        private DatasetBean dataset;

        public DatasetBean getDataset() {
            return dataset;
        }

        public void setDataset(DatasetBean dataset) {
            this.dataset = dataset;
        }

        /**
         * Keys starting with "@" or "#" cannot be Java names, so each is mapped through
         * SerializedName; plain keys like sequence and element bind by field name.
         */
        public static class DatasetBean {

            @SerializedName("@SOPInstUID")
            private String sopInstUid;
            @SerializedName("@name")
            private String name;
            /**
             * Null when the payload lacks a sequence key, never an empty list by default.
             */
            private List<SequenceBean> sequence;
            private List<ElementBeanX> element;

            /**
             * The odd accessor name does not affect parsing, since Gson reads the field; renaming
             * it only affects callers.
             */
            public String get_$SOPInstUID29() {
                return sopInstUid;
            }

            public void set_$SOPInstUID29(String sopInstUid) {
                this.sopInstUid = sopInstUid;
            }

            public String get_$Name23() {
                return name;
            }

            public void set_$Name23(String name) {
                this.name = name;
            }

            public List<SequenceBean> getSequence() {
                return sequence;
            }

            public void setSequence(List<SequenceBean> sequence) {
                this.sequence = sequence;
            }

            public List<ElementBeanX> getElement() {
                return element;
            }

            public void setElement(List<ElementBeanX> element) {
                this.element = element;
            }

            /**
             * Each value is kept as a String, including len and vm, so numeric use needs parsing
             * by the caller, which must handle null or non-numeric text.
             */
            public static class ElementBeanX {

                /**
                 * "#text" holds the element's text content; null when an element has only
                 * attributes.
                 */
                @SerializedName("#text")
                private String text;
                @SerializedName("@binary")
                private String binary;
                @SerializedName("@len")
                private String len;
                @SerializedName("@name")
                private String name;
                @SerializedName("@tag")
                private String tag;
                @SerializedName("@vm")
                private String vm;
                @SerializedName("@vr")
                private String vr;

                public String get_$Text12() {
                    return text;
                }

                public void set_$Text12(String text) {
                    this.text = text;
                }

                public String get_$Tag212() {
                    return tag;
                }

                public void set_$Tag212(String tag) {
                    this.tag = tag;
                }

                public String get_$Vr236() {
                    return vr;
                }

                public void set_$Vr236(String vr) {
                    this.vr = vr;
                }

                public String get_$Vm283() {
                    return vm;
                }

                public void set_$Vm283(String vm) {
                    this.vm = vm;
                }

                public String get_$Len131() {
                    return len;
                }

                public void set_$Len131(String len) {
                    this.len = len;
                }

                public String get_$Name265() {
                    return name;
                }

                public void set_$Name265(String name) {
                    this.name = name;
                }

                public String get_$Binary20() {
                    return binary;
                }

                public void set_$Binary20(String binary) {
                    this.binary = binary;
                }
            }

            /**
             * A nested group holding exactly one item object, not a list; a JSON array under
             * "item" would fail to parse into ItemBean.
             */
            public static class SequenceBean {

                @SerializedName("@card")
                private String card;
                @SerializedName("@name")
                private String name;
                @SerializedName("@tag")
                private String tag;
                @SerializedName("@vr")
                private String vr;
                private ItemBean item;

                public String get_$Tag143() {
                    return tag;
                }

                public void set_$Tag143(String tag) {
                    this.tag = tag;
                }

                public String get_$Vr266() {
                    return vr;
                }

                public void set_$Vr266(String vr) {
                    this.vr = vr;
                }

                public String get_$Card321() {
                    return card;
                }

                public void set_$Card321(String card) {
                    this.card = card;
                }

                public String get_$Name213() {
                    return name;
                }

                public void set_$Name213(String name) {
                    this.name = name;
                }

                public ItemBean getItem() {
                    return item;
                }

                public void setItem(ItemBean item) {
                    this.item = item;
                }

                /**
                 * card arrives as a String, so any count comparison needs parsing first.
                 */
                public static class ItemBean {

                    @SerializedName("@card")
                    private String card;
                    private List<ElementBean> element;

                    public String get_$Card72() {
                        return card;
                    }

                    public void set_$Card72(String card) {
                        this.card = card;
                    }

                    public List<ElementBean> getElement() {
                        return element;
                    }

                    public void setElement(List<ElementBean> element) {
                        this.element = element;
                    }

                    public static class ElementBean {

                        @SerializedName("#text")
                        private String text;
                        @SerializedName("@len")
                        private String len;
                        @SerializedName("@name")
                        private String name;
                        @SerializedName("@tag")
                        private String tag;
                        @SerializedName("@vm")
                        private String vm;
                        @SerializedName("@vr")
                        private String vr;

                        public String get_$Text67() {
                            return text;
                        }

                        public void set_$Text67(String text) {
                            this.text = text;
                        }

                        public String get_$Tag168() {
                            return tag;
                        }

                        public void set_$Tag168(String tag) {
                            this.tag = tag;
                        }

                        public String get_$Vr62() {
                            return vr;
                        }

                        public void set_$Vr62(String vr) {
                            this.vr = vr;
                        }

                        public String get_$Vm299() {
                            return vm;
                        }

                        public void set_$Vm299(String vm) {
                            this.vm = vm;
                        }

                        public String get_$Len100() {
                            return len;
                        }

                        public void set_$Len100(String len) {
                            this.len = len;
                        }

                        public String get_$Name162() {
                            return name;
                        }

                        public void set_$Name162(String name) {
                            this.name = name;
                        }
                    }
                }
            }
        }
    }
}
