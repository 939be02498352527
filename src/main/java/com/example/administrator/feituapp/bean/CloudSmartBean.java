package com.example.administrator.feituapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the AI findings file of a study, fetched from the URL that image/aijson? returns.
 * A series travels to the image screen as the Serializable extra "cloudsmart", so it and
 * everything under it are Serializable.
 */
public class CloudSmartBean {

    /**
     * CloudSmartBean itself is not Serializable. Only a SeriesBean and what it holds can be put in
     * the extra.
     */
    private List<SeriesBean> series;

    public List<SeriesBean> getSeries() {
        return series;
    }

    public static class SeriesBean implements Serializable {

        private String seriesId;
        private List<InstanceBean> instance;

        public String getSeriesId() {
            return seriesId;
        }

        public List<InstanceBean> getInstance() {
            return instance;
        }

        /**
         * One image of the series, matched to the shown image by rawKey.
         */
        public static class InstanceBean implements Serializable {

            private String rawKey;
            private List<FindingBean> finding;

            public String getRawKey() {
                return rawKey;
            }

            public List<FindingBean> getFinding() {
                return finding;
            }

            /**
             * One finding: the pixel it marks, as text parsed with Integer.valueOf ("" or absent
             * when it marks none), and its conclusion text.
             */
            public static class FindingBean implements Serializable {

                /**
                 * These must be checked for null or "" before Integer.valueOf, which throws on
                 * both.
                 */
                private String pixelx;
                private String pixely;
                private String conclusion;

                public String getPixelx() {
                    return pixelx;
                }

                public String getPixely() {
                    return pixely;
                }

                public String getConclusion() {
                    return conclusion;
                }
            }
        }
    }
}
