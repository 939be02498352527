/*
 * Maps a nested JSON document through Gson annotations. The root carries an ObjectUID, a hospital
 * string and a list of ListBean entries, and each entry wraps one DatasetBean under the key
 * data-set. A dataset holds two attribute strings plus two lists: flat ElementBeanX entries, and
 * SequenceBean entries whose single ItemBean nests further ElementBean entries. Keys beginning
 * with @ or # cannot be Java identifiers, so they are bound through @SerializedName; unannotated
 * fields match their own names under Gson's default naming. Every leaf value is a String, so
 * nothing is parsed or checked here, and keys absent from the input leave their fields null.
 */
package com.example.administrator.feituapp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonBean {

    /**
     * This field is unannotated and capitalised, and Gson matching is case-sensitive, so it binds
     * only to a key spelled ObjectUID exactly.
     */
    private String ObjectUID;
    private String hospital;
    /**
     * Callers iterating this must guard against null first, since no empty list is ever assigned
     * here.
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
     * One entry of the root list; its only content is the dataset object.
     */
    public static class ListBean {

        /**
         * The hyphen in data-set is not legal in a Java identifier, so the key is bound here. The
         * value must be a JSON object, not an array, because the field holds a single DatasetBean.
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
         * Holds the two attribute strings of one dataset and the lists of its child sequences and
         * elements.
         */
        public static class DatasetBean {

            @SerializedName("@SOPInstUID")
            private String sopInstUid;
            @SerializedName("@name")
            private String name;
            /**
             * Bound by field name to the key sequence; it stays null when the dataset has no such
             * key.
             */
            private List<SequenceBean> sequence;
            private List<ElementBeanX> element;

            public String getSopInstUid() {
                return sopInstUid;
            }

            public void setSopInstUid(String sopInstUid) {
                this.sopInstUid = sopInstUid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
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

            public static class ElementBeanX {

                /**
                 * The #text key holds the element's text content, kept apart from its @-prefixed
                 * attributes.
                 */
                @SerializedName("#text")
                private String text;
                @SerializedName("@binary")
                private String binary;
                /**
                 * Held as a String, so a caller wanting a number must parse it and handle null or
                 * non-numeric text itself.
                 */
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

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getTag() {
                    return tag;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }

                public String getVr() {
                    return vr;
                }

                public void setVr(String vr) {
                    this.vr = vr;
                }

                public String getVm() {
                    return vm;
                }

                public void setVm(String vm) {
                    this.vm = vm;
                }

                public String getLen() {
                    return len;
                }

                public void setLen(String len) {
                    this.len = len;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getBinary() {
                    return binary;
                }

                public void setBinary(String binary) {
                    this.binary = binary;
                }
            }

            /**
             * A sequence's attribute set, whose contents sit under a single item object rather
             * than a list.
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
                /**
                 * A single ItemBean, so the input must give item as one object; Gson rejects an
                 * array here with a parse error.
                 */
                private ItemBean item;

                public String getTag() {
                    return tag;
                }

                public void setTag(String tag) {
                    this.tag = tag;
                }

                public String getVr() {
                    return vr;
                }

                public void setVr(String vr) {
                    this.vr = vr;
                }

                public String getCard() {
                    return card;
                }

                public void setCard(String card) {
                    this.card = card;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public ItemBean getItem() {
                    return item;
                }

                public void setItem(ItemBean item) {
                    this.item = item;
                }

                public static class ItemBean {

                    @SerializedName("@card")
                    private String card;
                    private List<ElementBean> element;

                    public String getCard() {
                        return card;
                    }

                    public void setCard(String card) {
                        this.card = card;
                    }

                    /**
                     * Returns the stored list itself, so changes a caller makes to it show up in
                     * this item.
                     */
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

                        public String getText() {
                            return text;
                        }

                        public void setText(String text) {
                            this.text = text;
                        }

                        public String getTag() {
                            return tag;
                        }

                        public void setTag(String tag) {
                            this.tag = tag;
                        }

                        public String getVr() {
                            return vr;
                        }

                        public void setVr(String vr) {
                            this.vr = vr;
                        }

                        public String getVm() {
                            return vm;
                        }

                        public void setVm(String vm) {
                            this.vm = vm;
                        }

                        public String getLen() {
                            return len;
                        }

                        public void setLen(String len) {
                            this.len = len;
                        }

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }
                    }
                }
            }
        }
    }
}
