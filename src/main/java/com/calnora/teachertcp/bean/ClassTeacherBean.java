/*
 * JSON model for the class list response. Only data is mapped, so code and msg are ignored. state
 * carries the login and selection flags, and data holds the classId and name pairs.
 */
package com.calnora.teachertcp.bean;

import java.util.List;

/**
 * 教师端班级接口（Classes / SelectClass）的返回：
 * {"code":"200","msg":"","data":{"state":{...},"data":[{"classId":"..","name":".."}]}}
 */
public class ClassTeacherBean {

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
        private List<ClassBean> data;

        public StateBean getState() {
            return state;
        }

        public List<ClassBean> getData() {
            return data;
        }

        public static class StateBean {
            /**
             * Field names must match the JSON keys exactly, so any key that is absent reads as
             * false.
             */
            private boolean logined;
            private boolean isClassSelecting;
            private boolean hasSelectClass;
            private boolean isPreparationSelecting;
            private boolean hasSelectPreparation;

            public boolean isLogined() {
                return logined;
            }

            /**
             * The doubled is prefix comes from the field name isClassSelecting.
             */
            public boolean isIsClassSelecting() {
                return isClassSelecting;
            }

            public boolean isHasSelectClass() {
                return hasSelectClass;
            }

            public boolean isIsPreparationSelecting() {
                return isPreparationSelecting;
            }

            public boolean isHasSelectPreparation() {
                return hasSelectPreparation;
            }
        }

        public static class ClassBean {
            /**
             * Kept as a string, as given in the JSON.
             */
            private String classId;
            private String name;

            public String getClassId() {
                return classId;
            }

            public String getName() {
                return name;
            }
        }
    }
}
