/*
 * JSON model for the lesson list response. Only the data object is mapped, so code and msg are
 * ignored. Inside it, state holds the selection flags and data holds the lesson id and title
 * pairs.
 */
package com.calnora.teachertcp.bean;

import java.util.List;

/**
 * 教师端备课接口（Preparations / SelectPreparation）的返回：
 * {"code":"200","msg":"","data":{"state":{...},"data":[{"id":"..","title":".."}]}}
 */
public class ClassLessonBean {

    /**
     * A response without a data key leaves this null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private StateBean state;
        /**
         * Null when the key is missing; an empty JSON array gives an empty list.
         */
        private List<LessonBean> data;

        public StateBean getState() {
            return state;
        }

        public List<LessonBean> getData() {
            return data;
        }

        public static class StateBean {
            /**
             * Field names must match the JSON keys exactly; a missing key leaves the flag false.
             */
            private boolean hasSelectClass;
            private boolean isPreparationSelecting;
            private boolean hasSelectPreparation;

            public boolean isHasSelectClass() {
                return hasSelectClass;
            }

            /**
             * The getter name repeats the is prefix because the field itself is named
             * isPreparationSelecting.
             */
            public boolean isIsPreparationSelecting() {
                return isPreparationSelecting;
            }

            public boolean isHasSelectPreparation() {
                return hasSelectPreparation;
            }
        }

        public static class LessonBean {
            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
