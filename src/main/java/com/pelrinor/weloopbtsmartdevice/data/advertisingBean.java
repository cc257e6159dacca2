/*
 * Both fields stay null until something fills them, so a caller of getData().getGuideUrl() must
 * handle a null data.
 */
package com.pelrinor.weloopbtsmartdevice.data;

/**
 * The guide server's answer: {"data":{"guideUrl":"..."}}.
 */
public class advertisingBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String guideUrl;

        public String getGuideUrl() {
            return guideUrl;
        }
    }
}
