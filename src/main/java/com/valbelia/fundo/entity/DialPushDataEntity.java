/*
 * Model of the market page: head lists the topics shown on top, and content lists the sections,
 * each with its own list of DialModel.
 */
package com.valbelia.fundo.entity;

import java.util.List;

/**
 * The dial market: the topics shown on top (head) and the sections of dials under them (content).
 */
public class DialPushDataEntity {
    public List<HeaderEntity> head;
    public List<ContentEntity> content;

    /**
     * One topic shown on top. It has the same id, typeOfId and name fields as a section, plus url,
     * and no dial list.
     */
    public static class HeaderEntity {
        private String id;
        private String typeOfId;
        private String name;
        private String url;

        public String getId() {
            return id;
        }

        public String getTypeOfId() {
            return typeOfId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One section of the market; its dials come in list, and each item is the same DialModel used
     * for a single dial.
     */
    public static class ContentEntity {
        private String id;
        private String typeOfId;
        private String name;
        private List<DialModel> list;

        public String getId() {
            return id;
        }

        public String getTypeOfId() {
            return typeOfId;
        }

        public String getName() {
            return name;
        }

        public List<DialModel> getList() {
            return list;
        }
    }
}
